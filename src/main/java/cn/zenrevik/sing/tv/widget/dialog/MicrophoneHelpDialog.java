/*
 * Fullscreen two-page help pager, each page one large image decoded at a fixed size. To save
 * memory it aims to keep only the visible page's bitmap: the adapter decodes a page's bitmap when
 * it adds the page and frees it when it removes it, page changes free the other page's bitmap and
 * decode the current one, dismiss frees both, and onStart decodes the current one again. The
 * bitmaps live in two fields shared by the adapter, the page listener and the helpers.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.sing.base.utils.BitmapUtil;
import cn.zenrevik.sing.base.utils.DimensionUtils;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MicrophoneHelpDialog extends Dialog implements View.OnClickListener {
    private ViewPager vpMicrophoneHelp;
    private CirclePageIndicator indicatorMicrophoneHelp;

    private List<View> mHelpViewList = new ArrayList<>();

    private Context mContext;

    public MicrophoneHelpDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back dismisses here, which also runs the dismiss listener that frees both
                // bitmaps.
                dismiss();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_microphone_help);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        View viewGuide1 = View.inflate(mContext, R.layout.microphone_help_guide_1, null);
        View viewGuide3 = View.inflate(mContext, R.layout.microphone_help_guide_3, null);

        // The decode target is 1084 by 548 dp in pixels; these must be set before any bitmap is
        // decoded, which holds because the adapter and listener are attached only below.
        bitmapWidth = DimensionUtils.dipToPx(mContext, 1084f);
        bitmapHeight = DimensionUtils.dipToPx(mContext, 548f);

        mHelpViewList.add(viewGuide1);
        mHelpViewList.add(viewGuide3);

        vpMicrophoneHelp = (ViewPager) findViewById(R.id.vpMicrophoneHelp);
        vpMicrophoneHelp.setAdapter(new HelpPagerAdapter(mHelpViewList));
        vpMicrophoneHelp.setCurrentItem(0, true);
        // With two pages and a limit of one, the page beside the current one is kept, so both
        // pages stay in the pager and memory is handled by the page listener rather than
        // destroyItem.
        vpMicrophoneHelp.setOffscreenPageLimit(1);

        indicatorMicrophoneHelp = (CirclePageIndicator) findViewById(R.id.indicatorMicrophoneHelp);
        indicatorMicrophoneHelp.setViewPager(vpMicrophoneHelp);
        // The listener goes on the indicator, which was bound to the pager on the line above.
        indicatorMicrophoneHelp
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Keep only the bitmap of the visible page in memory
                        switch (position) {
                            case 0:
                                recycleGuide3Bitmap();
                                createGuide1Bitmap();
                                break;
                            case 1:
                                recycleGuide1Bitmap();
                                createGuide3Bitmap();
                                break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both bitmaps are freed and their ImageViews emptied; onStart decodes the current
                // page again if this dialog shows again.
                recycleGuide1Bitmap();
                recycleGuide3Bitmap();
                System.gc();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown again after a dismiss: the pages are still in the pager, without their bitmaps.
        if (vpMicrophoneHelp.getChildCount() > 0) {
            if (vpMicrophoneHelp.getCurrentItem() == 0) createGuide1Bitmap(); else createGuide3Bitmap();
        }
    }

    /**
     * Null once freed; the recycle helpers also check isRecycled, so a second call does nothing.
     */
    private Bitmap mBitmapGuide1, mBitmapGuide3;
    /**
     * Zero until onCreate converts the dp sizes.
     */
    private int bitmapWidth = 0, bitmapHeight = 0;
    /**
     * Looks up the image view inside the page view held in mHelpViewList, so it works whether or
     * not the page is attached.
     */
    private void createGuide1Bitmap() {
        ImageView ivGuide1 = (ImageView) mHelpViewList.get(0).findViewById(R.id.ivGuide1);
        mBitmapGuide1 = BitmapUtil.decodeScaledBitmap(mContext, R.mipmap.micphone_help_guide_1, bitmapWidth, bitmapHeight, true);
        ivGuide1.setImageBitmap(mBitmapGuide1);
    }

    private void createGuide3Bitmap() {
        ImageView ivGuide3 = (ImageView) mHelpViewList.get(1).findViewById(R.id.ivGuide3);
        mBitmapGuide3 = BitmapUtil.decodeScaledBitmap(mContext, R.mipmap.micphone_help_guide_3, bitmapWidth, bitmapHeight, true);
        ivGuide3.setImageBitmap(mBitmapGuide3);
    }

    private void recycleGuide1Bitmap() {
        if (mBitmapGuide1 != null && !mBitmapGuide1.isRecycled()) {
            // The page may stay attached and be drawn (swiped back to), so it lets go of the bitmap.
            ((ImageView) mHelpViewList.get(0).findViewById(R.id.ivGuide1)).setImageDrawable(null);
            mBitmapGuide1.recycle();
            mBitmapGuide1 = null;
        }
    }

    private void recycleGuide3Bitmap() {
        if (mBitmapGuide3 != null && !mBitmapGuide3.isRecycled()) {
            ((ImageView) mHelpViewList.get(1).findViewById(R.id.ivGuide3)).setImageDrawable(null);
            mBitmapGuide3.recycle();
            mBitmapGuide3 = null;
        }
    }

    /**
     * Used by destroyItem; positions other than 0 and 1 free nothing but still request a
     * collection.
     */
    private void recycleBitmap(int position) {
        switch (position) {
            case 0:
                recycleGuide1Bitmap();
                break;
            case 1:
                recycleGuide3Bitmap();
                break;
        }

        System.gc();
    }

    @Override
    public void onClick(View v) {
    }

    private class HelpPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public HelpPagerAdapter(List<View> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bitmap is freed before the view is removed, so the page leaves without holding
            // decoded memory.
            recycleBitmap(position);

            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Pages are the prebuilt views from mHelpViewList, reused each time; the matching
            // bitmap is decoded into them here.
            View view = mViewList.get(position);

            switch (position) {
                case 0:
                    ImageView ivGuide1 = (ImageView) view.findViewById(R.id.ivGuide1);
                    mBitmapGuide1 = BitmapUtil.decodeScaledBitmap(mContext, R.mipmap.micphone_help_guide_1, bitmapWidth, bitmapHeight, true);
                    ivGuide1.setImageBitmap(mBitmapGuide1);
                    break;
                case 1:
                    ImageView ivGuide3 = (ImageView) view.findViewById(R.id.ivGuide3);
                    mBitmapGuide3 = BitmapUtil.decodeScaledBitmap(mContext, R.mipmap.micphone_help_guide_3, bitmapWidth, bitmapHeight, true);
                    ivGuide3.setImageBitmap(mBitmapGuide3);
                    break;
            }
            container.addView(view, 0);

            return mViewList.get(position);
        }
    }
}
