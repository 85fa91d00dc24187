/*
 * Shows the singer list screen: the detail container gets a scaled bitmap or a plain colour
 * background according to AppConfig.useBitmapBackground, and a SingerFragment is always placed in
 * it when the container exists. Back finishes the screen and stops ImageLoader. Up and Down, while
 * one of three list views is focused, post messages through the inherited messageHandler, using
 * different codes from the second-level list screen. onDestroy recycles the decoded bitmap.
 */
package cn.zenrevik.sing.tv.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.zenrevik.base.config.AppEnv;
import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.context.AppConfig;
import cn.zenrevik.sing.tv.utils.BitmapUtils;
import cn.zenrevik.sing.tv.view.fragment.SingerFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class SingerListActivity extends BaseActivity {

	public static int defaultIndex = 0;
	
	
	private Bitmap background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_twopane_singer_activity);

		FrameLayout detailContainer = (FrameLayout) findViewById(R.id.item_detail_container_second);
		// Without this container the screen has neither a background nor a fragment.
		if (detailContainer != null) {
			if(AppConfig.useBitmapBackground){
				// Sizing matches the second-level screen: roughly five sixths of the screen width,
				// truncated to int, by the full screen height.
				background = BitmapUtils.decodeScaledBitmap(this, R.drawable.item_list_right_bg_second, (int)(AppEnv.screenWidth*0.8333333f), AppEnv.screenHeight, true);
				detailContainer.setBackgroundDrawable(new BitmapDrawable(background));
			} else {
				detailContainer.setBackgroundColor(getResources().getColor(R.color.item_list_right_color));
			}
			SingerFragment fragment = new SingerFragment();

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
		// Guards against recycling a bitmap that was never decoded or was already recycled.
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

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ImageLoader.getInstance().stop();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (view != null && (view.getId() == R.id.gvSinger || view.getId() == R.id.gvSingerByKeyword || view.getId() == R.id.lvFragmentDetail)) {
				// 歌手列表向上翻页
				postMessage(1026);
			}

			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (view != null && (view.getId() == R.id.gvSinger || view.getId() == R.id.gvSingerByKeyword || view.getId() == R.id.lvFragmentDetail)) {
				// 歌手列表向下翻页
				postMessage(1027);
			}
			break;
		}

		// The handled keys are not consumed, and the base class result is returned for every key.
		return super.onKeyDown(keyCode, keyEvent);
	}
}
