package com.garlelin.puremic.devmgr.net;

/**
 * 请求后的回调接口
 * 
 *
 */
public interface RequestCallback {

	/**
	 * 请求成功回调
	 * @param responseData 响应数据
	 */
 	public void onSuccess(String responseData);
	/**
	 * 请求失败回调
	 * @param errorMsg 错误信息
	 */
 	public void onFailure(String errorMsg);
}
