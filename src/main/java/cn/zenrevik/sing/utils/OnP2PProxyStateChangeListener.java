package cn.zenrevik.sing.utils;

public interface OnP2PProxyStateChangeListener extends OnNetworkProxyStateChangeListener {
	/**
	 * 下载文件失败
	 */
	void onProxyDownLoadFail( int code ,Object whatObj );
	/**
	 * @param nowFileSize 已下载的大小
	 * @param totalFileSize 下载文件总大小
	 */
	void onProxyProgress(long nowFileSize,long totalFileSize);

}
