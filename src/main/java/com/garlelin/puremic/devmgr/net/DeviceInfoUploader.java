package com.garlelin.puremic.devmgr.net;

import android.net.Uri;

import com.garlelin.puremic.devmgr.util.BackgroundExecutor;

/**
 * 向服务器上传设备信息服务
 * 
 *
 */
public class DeviceInfoUploader {
	
	/**
	 * 上传设备信息
	 * @param vid 设备的vid
	 * @param pid 设备的pid
	 * @param vendor 设备的供应商
	 * @param deviceName 设备的名称
	 * @param serial  设备的序列号
	 * @param callback 请求的回调接口
	 */
	public void upload(String vid, String pid, String vendor,
			String deviceName, String serial, RequestCallback callback) {
		StringBuilder param = new StringBuilder();
		String url = "http://www.audio-service.example/media_player/api.php/AudioConfig/getMicInfo";
		param.append("vid=").append(Uri.encode(vid)).append("&").append("pid=").append(Uri.encode(pid))
				.append("&").append("vendor=").append(Uri.encode(vendor)).append("&")
				.append("deviceName=").append(Uri.encode(deviceName)).append("&")
				.append("serial=").append(Uri.encode(serial));
		BackgroundExecutor.runInBackground(new DeviceInfoTask(url,
				param, callback));
	}

}
