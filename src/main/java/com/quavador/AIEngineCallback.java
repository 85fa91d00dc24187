package com.quavador;

/**
 * Receives native engine callbacks. cbType is one of CB_TYPE_*, and cbStatus is one of
 * SUB_CB_TYPE_*, which tells how cbData is encoded. FileEngine reads paramsJson as the record id.
 */
public abstract class AIEngineCallback {

	/**
	* AI引擎回调
	*/
	protected abstract void callback(int cbType, int cbStatus, String paramsJson, byte[] cbData) ;

	/**
	* 回调类型常量--INT
	* <br>无效的回调
	*/
	public static final int CB_TYPE_INVALID = -1;

	/**
	* 回调类型常量--INT
	* <br>引擎结果返回
	*/
	public static final int CB_TYPE_RESPONSE = 0;

	/**
	* 回调类型常量--INT
	* <br>引擎返回当前音频的VAD信息
	*/
	public static final int CB_TYPE_VAD = 1;

	/**
	* 回调类型常量--INT
	* <br>引擎上报的错误代码
	*/
	public static final int CB_TYPE_ERR_REP = 2;

	/**
	* 回调类型常量--INT
	* <br>引擎上报的性能上报代码
	*/
	public static final int CB_TYPE_PERF_REP = 3;

	/**
	* 回调类型常量--INT
	* <br>引擎返回该次录音结束的标记，通常跟在CB_TYPE_RESPONSE后面，
	* 表示该次录音所有数据都已经返回
	*/
	public static final int CB_TYPE_RESP_FINISH = 4;

	/**
	* 回调类型常量--INT
	* <br>引擎返回唤醒确认的消息，表示引擎从休眠中被唤醒
	*/
	public static final int CB_TYPE_RESP_WAKE_UP = 5;

	/**
	* 回调类型常量--INT
	* <br>引擎返回说话人注册、验证、删除的结果
	*/
	public static final int CB_TYPE_RESP_SV = 6;

	/**
	* 回调类型常量--INT
	* <br>引擎返回动态语法注册信息或查询已有的语法列表
	*/
	public static final int CB_TYPE_RESP_GRAMMAR = 7;

	/**
	* 子回调类型常量--INT
	* <br>未知类型
	*/
	public static final int SUB_CB_TYPE_UNKNOWN = -1;

	/**
	* 子回调类型常量--INT
	* <br>JSON类型
	*/
	public static final int SUB_CB_TYPE_JSON = 0;

	/**
	* 子回调类型常量--INT
	* <br>INT类型
	*/
	public static final int SUB_CB_TYPE_INT = 1;

	/**
	* 子回调类型常量--INT
	* <br>BINARY类型
	*/
	public static final int SUB_CB_TYPE_BINARY = 2;

	/**
	* VAD值--INT
	* <br>未知
	*/
	public static final int VAD_UN_IDLE = -1;

	/**
	* VAD值--INT
	* <br>静音
	*/
	public static final int VAD_IDLE = 0;

	/**
	* VAD值--INT
	* <br>开始说话
	*/
	public static final int VAD_START = 1;

	/**
	* VAD值--INT
	* <br>说话结束
	*/
	public static final int VAD_END = 2;

	public static final String UTF8 = "UTF-8";
	public static final String AI_PREF_REP = "AI_PREF_REP";
}
