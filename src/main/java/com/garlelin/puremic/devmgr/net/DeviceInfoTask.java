/*
 * Posts a query string to a given URL when run, then hands the response or a failure message to an
 * optional callback.
 */
package com.garlelin.puremic.devmgr.net;

import android.text.TextUtils;

class DeviceInfoTask implements Runnable{
	private String url;
	private StringBuilder param;
	private RequestCallback callback;
	
	public DeviceInfoTask(String url, StringBuilder param, RequestCallback callback) {
		super();
		this.url = url;
		this.param = param;
		this.callback = callback;
	}

	@Override
	public void run() {
		String json =  HttpHelper.request(url, param.toString());
		if (callback != null) {
			// A null or empty response is treated as failure.
			if (TextUtils.isEmpty(json)) {
				callback.onFailure("网络请求失败");
			} else {
				callback.onSuccess(json);
			}
		}

	}
	
}
