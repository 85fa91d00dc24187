/*
 * Shows a second-level list screen: it finds a detail container, gives it either a scaled bitmap
 * or a plain colour background depending on AppConfig.useBitmapBackground, and places an
 * ItemListFragment2 whose source type is picked from the "flag" intent extra. Back finishes the
 * screen and stops ImageLoader. Up and Down, while one of three list views has focus, post a
 * numbered message through the inherited messageHandler. The bitmap decoded in onCreate is kept in
 * a field so that onDestroy can recycle it.
 */
package cn.zenrevik.sing.tv.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.zenrevik.base.config.AppEnv;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.bean.ImageObject;
import cn.zenrevik.sing.tv.context.AppConfig;
import cn.zenrevik.sing.tv.utils.BitmapUtils;
import cn.zenrevik.sing.tv.view.fragment.ItemListFragment2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class SecondItemListActivity extends BaseActivity {

	private Intent intent;
	private boolean hasSecondPane;
	public static int defaultIndex = 0;
	private ImageObject parentImage;

	
	
	/**
	 * Stays null when the container is absent or colour backgrounds are used, and onDestroy's null
	 * check relies on that.
	 */
	private Bitmap background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_twopane_second_activity);
		intent = getIntent();
		parentImage = (ImageObject) intent.getSerializableExtra("parentImageObject");

		FrameLayout detailContainer = (FrameLayout) findViewById(R.id.item_detail_container_second);
		// Layouts without this container get no background and no fragment.
		if (detailContainer != null) {
			hasSecondPane = true;
			if(AppConfig.useBitmapBackground){
				// The target width is about five sixths of the screen, and the height is the full
				// screen height; a 1280-pixel-wide screen gives 1066 after the int cast.
				background = BitmapUtils.decodeScaledBitmap(this, R.drawable.item_list_right_bg_second, (int)(AppEnv.screenWidth*0.8333333f), AppEnv.screenHeight, true);
				detailContainer.setBackgroundDrawable(new BitmapDrawable(background));
			} else {
				detailContainer.setBackgroundColor(getResources().getColor(R.color.item_list_right_color));
			}
			
			
			ItemListFragment2 fragment = null;
			String flag = getIntent().getStringExtra("flag");
			// An empty or unrecognised flag leaves fragment null, so no transaction runs and only
			// the background shows.
			if (!TextUtils.isEmpty(flag)) {
				if (flag.equals("fromMtvRecommend")) {
					// 从mtv炫推进来
					fragment = new ItemListFragment2();
					fragment.setFromType(2);
				} else if (flag.equals("fromMtvCategory")) {
					// 从mtv分类进来
					fragment = new ItemListFragment2();
					fragment.setFromType(4);
				} else if (flag.equals("fromSinger")) {
					fragment = new ItemListFragment2();
					fragment.setFromType(3);
				}
			}
			if (fragment != null)
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container_second, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The isRecycled check prevents a second recycle, and clearing the field drops the
		// reference before a garbage collection is requested.
		if(AppConfig.useBitmapBackground && background!=null && !background.isRecycled()) {
			background.recycle();
			background = null;
			System.gc();
		}
		super.onDestroy();
	}
	private void postMessage(int what) {
		Message message = new Message();
		message.what = what;
		messageHandler.post(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		View view = this.getCurrentFocus();

		// Every branch still falls through to super.onKeyDown, so the base class also sees Back,
		// Up and Down.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ImageLoader.getInstance().stop();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (view != null && (view.getId() == R.id.gvSinger || view.getId() == R.id.gvSingerByKeyword || view.getId() == R.id.lvFragmentDetail)) {
				// 向上翻页
				postMessage(1015);
			}

			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (view != null && (view.getId() == R.id.gvSinger || view.getId() == R.id.gvSingerByKeyword || view.getId() == R.id.lvFragmentDetail)) {
				// 向下翻页
				postMessage(1016);
			}
			break;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}
}
