/*
 * Holds engine settings for VAD, HTTP timeouts, local service and logging, and turns them into the
 * JSON that toJSON and toString return. The constructor stores the Android Context in a static
 * field shared by every instance, and FileEngine reads it back through getContext. VAD settings
 * live in a VadConfig object. Only the constructor creates that object, and only when vadEnable is
 * true. Timeout getters fall back to defaults when the stored value is zero or negative.
 */
package com.quavador;

import android.content.Context;

import com.quavador.common.JSONUtil;
import com.quavador.common.Log;
import com.quavador.localservice.LocalConfig;

import java.io.File;

import org.json.JSONObject;

public class AIEngineConfig {

	public static final String KEY_VAD_ENABLE = "vadEnable";
	public static final String KEY_VAD_CONFIG = "vadConfig";
	public static final String KEY_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";
	public static final String KEY_HTTP_TRANSFER_TIMEOUT = "httpTransferTimeout";
	public static final String KEY_LOG_ENABLE = "logEnable";
	public static final String KEY_LOCAL_SERVICE = "localService";
	public static final String KEY_LOG_SERVER = "logServer";

	/**
	 * 表示使用AIEngine进行远程引擎或者本地引擎操作时使用的默认的HTTP连接超时的时间
	 */
	public static final int DEFAULT_HTTPCONNECTION_TIMEOUT = 5;

	/**
	 * 表示使用AIEngine进行远程引擎或者本地引擎操作时使用的默认的HTTP上传数据的超时的时间
	 */
	public static final int DEFAULT_HTTPTRANSFER_TIMEOUT = 60;


	private boolean vadEnable = false;

	/**
	 * This field is static, so each new AIEngineConfig replaces the Context that every caller of
	 * getContext receives.
	 */
	private static Context context;

	/**
	 * The value -1 means unset: getHttpConnectTimeout then returns DEFAULT_HTTPCONNECTION_TIMEOUT
	 * (5), and toJSON leaves the key out.
	 */
	private int httpConnectTimeout = -1;

	/**
	 * This starts at 15, so getHttpTransferTimeout returns 15 rather than
	 * DEFAULT_HTTPTRANSFER_TIMEOUT (60), unless a value of zero or less is set.
	 */
	private int httpTransferTimeout = 15;

	private VadConfig vadConfig;

	private LocalConfig localConfig;

	private boolean logEnable = true;

	/**
	 * 初始化AIEngineConfig
	 * @param context Android Context实例
	 * @param vadEnable 是否启用VAD
	 */
	public AIEngineConfig(Context context, boolean vadEnable) {
		AIEngineConfig.context = context;
		this.vadEnable = vadEnable;
		if(vadEnable) {
			vadConfig = new VadConfig(AIEngineConfig.context);
			this.vadEnable = true;
		}
	}

	public static Context getContext()  {
		return AIEngineConfig.context;
	}

	/**
	 * 设置VAD的左边排除时长
	 * @param leftMargin
	 */
	public void setLeftMargin(int leftMargin) {
		// This writes straight into vadConfig, which exists only when the constructor received
		// vadEnable true.
		this.vadConfig.leftMargin = leftMargin;
	}

	/**
	 * 设置VAD的右边排除时长
	 * @param rightMargin
	 */
	public void setRightMargin(int rightMargin) {
		this.vadConfig.rightMargin = rightMargin;
	}


	/**
	 * 是否为测试工具
	 * @return boolean
	 */
	public boolean isDebug() {
		return false;
	}

	/**
	 * 获取HTTP连接超时时长
	 * @return int
	 */
	public int getHttpConnectTimeout() {
		// Zero or negative values count as unset; for example, setHttpConnectTimeout(0) makes this
		// return 5.
		if(httpConnectTimeout > 0) {
			return httpConnectTimeout;
		}
		return DEFAULT_HTTPCONNECTION_TIMEOUT;
	}

	/**
	 * 获取HTTP上传数据超时
	 * @return int
	 */
	public int getHttpTransferTimeout() {
		if(httpTransferTimeout > 0) {
			return httpTransferTimeout;
		}
		return DEFAULT_HTTPTRANSFER_TIMEOUT;
	}

	/**
	 * 获取本地配置信息
	 * @return LocalConfig
	 */
	public LocalConfig getLocalConfig() {
		return localConfig;
	}

	/**
	 * 获取日志开关
	 * @return boolean
	 */
	public boolean isLogEnable() {
		return logEnable;
	}

	/**
	 * 设置超时
	 * @param httpConnectTimeout
	 */
	public void setHttpConnectTimeout(int httpConnectTimeout) {
		this.httpConnectTimeout = httpConnectTimeout;
	}

	/**
	 * 设置Transfer超时
	 * @param httpTransferTimeout
	 */
	public void setHttpTransferTimeout(int httpTransferTimeout) {
		this.httpTransferTimeout = httpTransferTimeout;
	}

	/**
	 * 设置本地配置信息
	 * @param localConfig
	 */
	public void setLocalConfig(LocalConfig localConfig) {
		this.localConfig = localConfig;
	}

	/**
	 * 设置是否启用日志
	 * @param logEnable
	 */
	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}


	/**
	 * 设置是否开启VAD
	 * @param vadEnable
	 */
	public void setVadEnable(boolean vadEnable) {
		// Only the flag changes here; a vadConfig that already exists is still written out by
		// toJSON.
		this.vadEnable = vadEnable;
	}


	/**
	 * 将配置信息转换成JSONObject
	 * @return JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// The VAD flag is sent as the integer 1 or 0, not as a JSON boolean.
		JSONUtil.putQuietly(json, KEY_VAD_ENABLE, vadEnable?1:0);
		if(localConfig != null) {
			JSONUtil.putQuietly(json, KEY_LOCAL_SERVICE, localConfig.toJSON());
		}
		if(vadConfig != null) {
			VadConfig vad = vadConfig;
			JSONObject vadJson = new JSONObject();
			// The vadResource key is added only when the path names an existing regular file;
			// otherwise a warning is logged and the key is left out.
			if(vad.resourcePath != null) {
				if(new File(vad.resourcePath).isFile()) {
					JSONUtil.putQuietly(vadJson, "vadResource", vad.resourcePath);
				} else {
					Log.w(QuavaDorSDK.COM_QUAVADOR, "Vad资源文件" + vad.resourcePath + "不存在，禁用Vad功能!");
				}
			} else {
				Log.w(QuavaDorSDK.COM_QUAVADOR, "未设置Vad资源文件，禁用Vad功能!");
			}
			if(vad.sampleRate != null) {
				JSONUtil.putQuietly(vadJson, "sampleRate", vad.sampleRate.getValue());
			}
			// Margins of zero or less are left out of the JSON.
			if(vad.leftMargin > 0) {
				JSONUtil.putQuietly(vadJson, "leftMargin", vad.leftMargin);
			}
			if(vad.rightMargin > 0) {
				JSONUtil.putQuietly(vadJson, "rightMargin", vad.rightMargin);
			}
			JSONUtil.putQuietly(json, KEY_VAD_CONFIG, vadJson);
		}
		// Timeouts are written only when positive, so the defaults that the getters apply never
		// appear in the JSON.
		if(httpConnectTimeout > 0) {
			JSONUtil.putQuietly(json, KEY_HTTP_CONNECT_TIMEOUT, httpConnectTimeout);
		}
		if(httpTransferTimeout > 0) {
			JSONUtil.putQuietly(json, KEY_HTTP_TRANSFER_TIMEOUT, httpTransferTimeout);
		}

		return json;
	}

	/**
	 * 将配置信息转换成字符串
	 * @return String
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}

}
