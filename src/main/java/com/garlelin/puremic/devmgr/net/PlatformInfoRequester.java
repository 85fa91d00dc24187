/*
 * Builds an encoded query string from a map and queues a PlatformInfoTask, so results reach the
 * callback later on a worker thread.
 */
package com.garlelin.puremic.devmgr.net;

import android.net.Uri;

import com.garlelin.puremic.devmgr.util.BackgroundExecutor;

import java.util.Map;

/**
 * 向服务器请求平台信息服务
 * 
 *
 */
public class PlatformInfoRequester {
	
	/**
	 * 请求平台信息
	 * @param param 参数
	 * @param c 请求的回调接口
	 */
	public void requestPlatformInfo(Map<String,String> param,RequestCallback c) {
		// 参数
		StringBuilder p = new StringBuilder();
		for (String key : param.keySet()) {
			String value = param.get(key);
			// Every pair ends in '&', which the task trims later: {a: "1 2"} becomes "a=1%202&"
			// and is sent as "a=1%202".
			p.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
		}
		String paramString = p.toString();

		BackgroundExecutor.runInBackground(new PlatformInfoTask(paramString, c));
	}

}
