/*
 * Playback screen that chooses its layout and play controller from the player type in
 * FeatureFlags, with KONKA, SYS and a default that uses the Kw layout and controller. FeatureFlags
 * is initialised in initPlayer and released in onDestroy, and onResume and onPause report page
 * analytics.
 */
package com.daltenix.client.view.activity;

import android.os.Bundle;

import cn.zenrevik.sing.tv.R;
import cn.zenrevik.sing.tv.context.FeatureFlags;
import cn.zenrevik.sing.tv.context.PlayerType;

import com.daltenix.client.controller.KonkaPlayController;
import com.daltenix.client.controller.KwPlayController;
import com.daltenix.client.controller.SysPlayController;
import com.stats.analytics.core.AnalyticsTracker;
import com.umeng.analytics.MobclickAgent;

public class PlayActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int playerType = FeatureFlags.getPlayerType();
		if (playerType == PlayerType.KONKA) {
			setContentView(R.layout.play_activity_konka);
		} else if (playerType == PlayerType.SYS) {
			setContentView(R.layout.play_activity_sys);
		} else {
			setContentView(R.layout.play_activity_kw);
		}
		// The layout is set before super.onCreate, so BaseActivity's onCreate runs with the
		// content view already in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		AnalyticsTracker.onPageStart(this, "play page");
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		AnalyticsTracker.onPageEnd();
	}

	@Override
	protected final void initPlayer() {
		super.initPlayer();
		FeatureFlags.init(this);
		int playerType = FeatureFlags.getPlayerType();
		// 根据播放器类型选择对应的控制器
		setController(playerType == PlayerType.KONKA ? new KonkaPlayController(this)
				: playerType == PlayerType.SYS ? new SysPlayController(this) : new KwPlayController(this));
	}

	@Override
	protected void onDestroy() {
		FeatureFlags.release(this);
		// FeatureFlags is released before the base teardown runs.
		super.onDestroy();
	}
}
