/*
 * Hosts one list fragment chosen by the intent's "flag" extra, setting its activated position from
 * that flag before committing it into the detail container. On resume and pause it reports to
 * MobclickAgent and calls b_2. Back finishes the page and stops ImageLoader, while up and down
 * post codes 1015 and 1016 through MessageHub when focus is on a singer grid or the detail list.
 */
package com.daltenix.client.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.sing.tv.R;

import com.k.a.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltenix.client.view.fragment.MtvListFragment;
import com.umeng.analytics.MobclickAgent;

public class SecondItemListActivity extends BaseActivity {
	private Intent intent;

	public static int instanceCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_twopane_second_activity);
		intent = getIntent();
		intent.getSerializableExtra("parentImageObject");
		// The fragment is only placed when the inflated layout contains the detail container;
		// otherwise the page stays empty.
		if (findViewById(R.id.item_detail_container_second) != null) {
			String flag = getIntent().getStringExtra("flag");
			Fragment fragment = null;
			// An absent, empty or unknown flag leaves fragment null, so nothing is committed; for
			// example "fromSinger" gives a list fragment activated at position 3.
			if(!TextUtils.isEmpty(flag)){
				if(flag.equals("fromMtvRecommend")){
					fragment = new MtvListFragment();
					((MtvListFragment)fragment).setActivatedPosition(2);
				}else if(flag.equals("fromMtvCategory")){
					fragment = new MtvListFragment();
					((MtvListFragment)fragment).setActivatedPosition(4);
				}else if(flag.equals("fromSinger")){
					fragment = new MtvListFragment();
					((MtvListFragment)fragment).setActivatedPosition(3);
				}
			}
			if(fragment != null){
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container_second, fragment).commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		b_2.a(this, "second page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		b_2.b();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only the what field is set, so receivers must tell messages apart by that code alone.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		MessageHub.post(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View currentFocus = getCurrentFocus();
		// Every branch falls through to the superclass call below, so none of these keys is
		// consumed here and default handling still runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ImageLoader.getInstance().stop();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up only posts 1015 when a singer grid or the detail list holds focus; with no
			// focused view nothing is sent.
			if(currentFocus != null && (currentFocus.getId() == R.id.gvSinger||currentFocus.getId() == R.id.gvSingerByKeyword
					||currentFocus.getId() == R.id.lvFragmentDetail))
				sendMessage(1015);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(currentFocus != null && (currentFocus.getId() == R.id.gvSinger||currentFocus.getId() == R.id.gvSingerByKeyword
					||currentFocus.getId() == R.id.lvFragmentDetail))
				sendMessage(1016);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
