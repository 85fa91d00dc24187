/*
 * Encodes a map into a query string and queues a RemoteControlTask; the callback fires later on a
 * worker thread.
 */
package com.garlelin.puremic.devmgr.net;

import android.net.Uri;

import com.garlelin.puremic.devmgr.util.BackgroundExecutor;

import java.util.Map;

/**
 * 
 * 向服务器请求遥控码信息服务
 *
 */
public class RemoteControlRequester {
	
	public void requestRemoteControlInfo(Map<String, String> param, RequestCallback c) {
		// 参数
		StringBuilder p = new StringBuilder();
		for (String key : param.keySet()) {
			String value = param.get(key);
			// Each pair gets a trailing '&', which the task removes; pair order follows the map's
			// key iteration.
			p.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
		}
		String paramString = p.toString();
		BackgroundExecutor.runInBackground(new RemoteControlTask(paramString, c));
	}
}
