/*
 * Shows how external storage splits between this app's video cache, other data and free space, and
 * lets the user clear the cache. onCreate wires the buttons and calls initData, which reads the
 * storage sizes and subscribes to the cache stats; each stats result goes to loadView, which fills
 * the pie chart and the advice text. clearCache runs the asynchronous clear and, on success, calls
 * initData again. All subscriptions sit in one composite that is ended when the dialog leaves the
 * window.
 */
package cn.zenrevik.sing.tv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.sing.base.app.AppContext;
import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.FileUtils;
import cn.zenrevik.sing.mode.VideoCacheMgr;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.widget.PieChartView;
import cn.zenrevik.sing.tv.widget.PlaybackWaitingImageView;
import cn.zenrevik.sing.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CacheMgrDialog extends Dialog{
    private PieChartView mPieChartView;
    private PlaybackWaitingImageView mPlaybackWaitingImageView;
    private TextView music_info;
    /**
     * Both sizes are in bytes; initData sets them before it subscribes, so loadView divides by
     * values read in the same pass.
     */
    private long availableExternalMemorySize;
    private long totalExternalMemorySize;
    private CompositeSubscription mCompositeSubscription;
    public CacheMgrDialog(Context context) {
        this(context, 0);
    }

    public CacheMgrDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_dialog);
        setCanceledOnTouchOutside(false);
        // Without touch mode the back image is hidden but keeps its layout space; its click
        // listener is still set below.
        if(!AppContext.touchMode){
            findViewById(R.id.bar_back_image).setVisibility(View.INVISIBLE);
        }
        music_info=(TextView)findViewById(R.id.music_info);
        findViewById(R.id.cache_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        findViewById(R.id.bar_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.cache_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPieChartView = (PieChartView)findViewById(R.id.pieChartView);
        mPlaybackWaitingImageView=(PlaybackWaitingImageView)findViewById(R.id.cache_dialog_waiting);
        initData();
    }

    private void initData(){
        availableExternalMemorySize=FileUtils.getExternalAvailableSize();
        totalExternalMemorySize=FileUtils.getExternalTotalSize();
        // Each call adds a new subscription to the composite, and earlier ones stay in it until
        // unSubscribe.
        addSubscribe(VideoCacheMgr.getCacheStats().subscribe(new Action1<VideoCacheMgr.CacheStats>() {
            @Override
            public void call(VideoCacheMgr.CacheStats cacheStats) {
                loadView(cacheStats);
            }
        }));
    }

    private void loadView(VideoCacheMgr.CacheStats cacheStats){
        List<PieChartView.PieData> pieDataList = new ArrayList<PieChartView.PieData>();
        float cache=0;
        float free=0;
        Log2.error("cacheDialog", cacheStats.totalSize/1024/1024 + "M\tcount===" + cacheStats.fileCount);
        // A total of zero would mean dividing by zero, so one grey slice of 100 replaces the three
        // shares and cache and free stay 0; free*100 is then under 10, so the text reports no
        // cached songs and tight space.
        if(totalExternalMemorySize==0){
            pieDataList.add(new PieChartView.PieData("外部存储不可以用", 100, Color.GRAY));
        }else {
            // Shares are fractions of the total. Example: total 1000M, available 50M and cache
            // 200M give cache 0.2, free 0.05 and an other slice of 1-0.05-0.2 = 0.75, labelled
            // 1000-(50+200) = 750M.
            cache=cacheStats.totalSize*1.0f/totalExternalMemorySize;
            free=availableExternalMemorySize*1.0f/totalExternalMemorySize;
            pieDataList.add(new PieChartView.PieData("酷我K歌："+cacheStats.totalSize/1024/1024+"M", cache, getContext().getResources().getColor(R.color.colorYellow)));
            pieDataList.add(new PieChartView.PieData("其他："+(totalExternalMemorySize-(availableExternalMemorySize+cacheStats.totalSize))/1024/1024+"M", 1-free-cache, getContext().getResources().getColor(R.color.already_color)));
            pieDataList.add(new PieChartView.PieData("可用空间："+availableExternalMemorySize/1024/1024+"M", free, getContext().getResources().getColor(R.color.history_color)));
        }
        music_info.setText("");
        BigDecimal cacheShare=new BigDecimal(cache);
        // The cache share is rounded half-up to two decimals; a share under 0.005, such as 0.004,
        // becomes 0 and selects the no-cached-songs wording.
        float roundedShare=cacheShare.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // Free space below 10% picks the clean-up advice; in the example above free is 5%, so the
        // text reports a share of about 20% and tight space.
        if(free*100<10){
            if(roundedShare==0)
                music_info.append("还没缓存歌曲，可用空间紧张，建议清理");
            else
                music_info.append("酷我K歌占"+roundedShare*100 +"%的存储空间，可用空间紧张，建议清理");
        }else{
            if(roundedShare==0)
                music_info.append("还没缓存歌曲，可用空间充裕，可不清理");
            else
                music_info.append("酷我K歌仅占"+roundedShare*100 +"%的存储空间，可用空间充裕，可不清理");
        }

        mPieChartView.setPieDataList(pieDataList);
    }
    private void clearCache(){
        // The waiting image stays visible until the result or an error arrives.
        mPlaybackWaitingImageView.setVisibility(View.VISIBLE);
        addSubscribe(VideoCacheMgr.clearCacheAsync().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean cleared) {
                // Only a true result re-creates the cache directory and reloads the stats.
                if(cleared){
                    VideoCacheMgr.ensureCacheDir();
                    // initData reads fresh sizes and subscribes again, so the chart and text are
                    // redrawn from the new stats.
                    initData();
                    ToastUtils.makeShortToast("缓存清理成功！");
                    mPlaybackWaitingImageView.setVisibility(View.GONE);
                }else{
                    ToastUtils.makeShortToast("缓存清理失败！");
                    mPlaybackWaitingImageView.setVisibility(View.GONE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtils.makeShortToast("缓存清理失败！");
                mPlaybackWaitingImageView.setVisibility(View.GONE);
            }
        }));
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending every subscription here stops late stats or clear results from reaching the views
        // after the dialog has left the window.
        unSubscribe();
    }

    /**
     * 取消RxJava订阅
     */
    protected void unSubscribe() {
        if (mCompositeSubscription != null) {
            // An unsubscribed composite unsubscribes anything added later at once, so the next
            // add, after the dialog shows again, makes a new one.
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }
    }

    /**
     * 添加一个RxJava订阅
     *
     * @param subscription 订阅对象
     */
    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }
}
