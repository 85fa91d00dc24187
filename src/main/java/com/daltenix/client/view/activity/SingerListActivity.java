/*
 * Shows a SingerListFragment in the detail container and handles remote keys like the second item
 * page, but posts codes 1026 and 1027 for up and down. Resume and pause are reported to
 * MobclickAgent and b_2.
 */
package com.daltenix.client.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.sing.tv.R;

import com.k.a.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltenix.client.view.fragment.SingerListFragment;
import com.umeng.analytics.MobclickAgent;

public class SingerListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_twopane_singer_activity);

		// The fragment is only added when the inflated layout has the detail container.
		if (findViewById(R.id.item_detail_container_second) != null) {
			Fragment fragment = new SingerListFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container_second, fragment).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		b_2.a(this, "singer page");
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
	
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		MessageHub.post(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View currentFocus = getCurrentFocus();
		switch (keyCode) {
		// Back finishes the activity and stops ImageLoader's running display tasks, then default
		// back handling still runs below.
		case KeyEvent.KEYCODE_BACK:
			finish();
			ImageLoader.getInstance().stop();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if(currentFocus != null && (currentFocus.getId() == R.id.gvSinger||currentFocus.getId() == R.id.gvSingerByKeyword
			||currentFocus.getId() == R.id.lvFragmentDetail))
				sendMessage(1026);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// When no view has focus getCurrentFocus returns null and nothing is posted.
			if(currentFocus != null && (currentFocus.getId() == R.id.gvSinger||currentFocus.getId() == R.id.gvSingerByKeyword
			||currentFocus.getId() == R.id.lvFragmentDetail))
				sendMessage(1027);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
