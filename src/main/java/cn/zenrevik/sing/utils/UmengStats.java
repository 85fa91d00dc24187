/*
 * Sends analytics events through MobclickAgent. Each method maps its argument to a fixed event id
 * and an attribute or label.
 */
package cn.zenrevik.sing.utils;

import android.content.Context;

import cn.zenrevik.sing.tv.bean.HomeBean;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengStats {
	public static void trackHomeLinkClick(Context context, HomeBean bean) {
		HashMap<String, String> map = new HashMap<String, String>();
		String type = "";
		// bangid 1, 2 and 3 select the labels for the recommended playlist, chart and singer
		// positions. Any other id sends an empty type.
		switch (bean.getBangid()) {
		case 1:
			type = "推荐歌单位置";
			break;
		case 2:
			type = "推荐榜单位置";
			break;
		case 3:
			type = "推荐歌星位置";
			break;
		default:
			break;
		}
		map.put("type", type);
		// The item title goes along as a second attribute, so clicks can be told apart within a
		// type.
		map.put("title", bean.getTitle());
		MobclickAgent.onEvent(context, "UMENG_LINK_CLICK", map);
	}
	
	public static void mainClick(Context context, String tab) {
		MobclickAgent.onEvent(context, "UMENG_MAIN_CLICK", tab);
	}
	
	public static void trackPlayResult(Context context, boolean success) {
		// The outcome is sent as the label "1" or "0" rather than as separate events.
		if (success) {
			MobclickAgent.onEvent(context, "UMENG_PLAY_RESULT", "1");
		} else {
			MobclickAgent.onEvent(context, "UMENG_PLAY_RESULT", "0");
		}
	}
	
	public static void trackSongPlay(Context context, String method) {
		MobclickAgent.onEvent(context, "UMENG_SONG_PLAY_CLICK", method);
	}
	
	public static void trackSongOrder(Context context, String from) {
		MobclickAgent.onEvent(context, "UMENG_SONG_ORDER_CLICK", from);
	}
	
	public static void trackPlayController(Context context, String button) {
		MobclickAgent.onEvent(context, "UMENG_PLAY_CONTROLLER_CLICK", button);
	}
	
	public static void trackPlayType(Context context, int playType) {
		// Play types 1 to 5 map to the p2p, http and local labels; any other value sends no event.
		switch (playType) {
		case 1:
			MobclickAgent.onEvent(context, "UMENG_PLAY_TYPE", "p2pCache");
			break;
		case 2:
			MobclickAgent.onEvent(context, "UMENG_PLAY_TYPE", "p2pNoCache");
			break;
		case 3:
			MobclickAgent.onEvent(context, "UMENG_PLAY_TYPE", "httpCache");
			break;
		case 4:
			MobclickAgent.onEvent(context, "UMENG_PLAY_TYPE", "httpNoCache");
			break;
		case 5:
			MobclickAgent.onEvent(context, "UMENG_PLAY_TYPE", "localFile");
			break;
		default:
			break;
		}
	}
	
	public static void trackP2PResult(Context context, boolean success) {
		if (success) {
			MobclickAgent.onEvent(context, "UMENG_P2P_RESULT", "1");
		} else {
			MobclickAgent.onEvent(context, "UMENG_P2P_RESULT", "0");
		}
	}
	
	public static void trackP2PTimeout(Context context) {
		// Sent with no label; only the count of timeouts is recorded.
		MobclickAgent.onEvent(context, "UMENG_P2P_TIMEOUT");
	}
}
