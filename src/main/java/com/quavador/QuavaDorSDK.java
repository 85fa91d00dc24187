package com.quavador;

/**
 * Shared SDK constants: log types and event names sent through sendLog. COM_QUAVADOR matches the
 * log tag used by AIEngineConfig.
 */
public class QuavaDorSDK {
	public static final String SDK_VERSION = "1.4";
	public static final String QUAVADOR = "quavador";
	public static final String COM_QUAVADOR = "com.quavador";
	public static final String LOG_SOURCE = "SDK_ANDROID";
	public static final String LOG_TYPE_RES = "RESLOG";
	public static final String LOG_TYPE_FILE = "FILELOG";
	public static final String LOG_TYPE_INSTANCE = "INSTANCELOG";
	public static final String LOG_EVENT_RECORD_FINISH = "ANDROID_SDK_RECORD_FINISH";
	public static final String LOG_EVENT_SDK_READY = "ANDROID_SDK_READY";
	public static final String LOG_EVENT_USER_CHANGED_RESULT = "ANDROID_USER_CHANGED_RESULT";
	public static final String LOG_EVENT_ERR = "ANDROID_SDK_ERROR";
	public static final String LOG_TYPE_RECORD = "RECORDLOG";
	public static final String LOG_TYPE_FEEDBACK = "FEEDBACKLOG";
}
