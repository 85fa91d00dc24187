/*
 * Sends the query string to the remote-control endpoint and passes the response, or a fixed
 * failure message when it is null or empty, to an optional callback.
 */
package com.garlelin.puremic.devmgr.net;

import android.text.TextUtils;

class RemoteControlTask implements Runnable {
	private String param;
	private RequestCallback c;

	RemoteControlTask(String param, RequestCallback c) {
		super();
		this.param = param;
		this.c = c;
	}

	@Override
	public void run() {
		final String url = "http://www.audio-service.example/media_player/api.php/AudioConfig/getRemoteControlInfo";
		// Strips the requester's trailing '&', so param is expected to be non-empty.
		String json = HttpHelper.request(url, param.substring(0, param.length() - 1));
		if (c != null) {
			if (TextUtils.isEmpty(json)) {
				c.onFailure("网络请求失败");
			} else {
				c.onSuccess(json);
			}
		}

	}
}
