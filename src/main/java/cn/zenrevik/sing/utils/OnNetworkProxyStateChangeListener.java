/*
 * Callbacks reporting a proxy's URI creation, transfer start and download success, with HTTPGET or
 * P2P mode.
 */
package cn.zenrevik.sing.utils;

import android.net.Uri;

public interface OnNetworkProxyStateChangeListener {

	void onProxyUriCreated(Uri uri, boolean needCacheFile,
			ProxyMode proxyMode);
	void onProxyStarted( long size, Object param );
	/**
	 * 下载文件成功
	 */
	void onProxyDownLoadSuccess( long size );
	
	
	public static enum ProxyMode{
		HTTPGET,
		P2P,
	};
}
