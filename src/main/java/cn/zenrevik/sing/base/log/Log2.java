/*
 * Static front for one shared Logger, with a global on/off switch. Each logging call is dropped
 * while the switch is off or before initLogger has created the logger, so early messages are lost
 * rather than buffered.
 */
package cn.zenrevik.sing.base.log;

import cn.zenrevik.sing.base.dir.DirectoryManager;

/**
 * 此类为日志公共类，提供日志开关，记录日志等信息
 * Provides a mechanism for recording information to a file.
 */
public final class Log2 {
	private static Logger logger = null;
	/** 日誌啟動開關  */
	private static boolean enabled = true;


	/**
	 * 此方法内部初始化日志器，目标是每个应用程序的日志文件名称相同。
	 * @param logFileName
	 */
	public static Logger initLogger(String logFileName) {
		// Only the first call picks the file, and later names are ignored. DirectoryManager
		// resolves the path, so its map must already hold the LOG entry.
		if (Log2.logger == null) {
			String logFilePath = DirectoryManager.joinPath("LOG", logFileName + ".log");
			Log2.logger = Logger.getInstance(logFilePath);
		}
		return Log2.logger;
	}
	
	public static Logger getLogger() {
		return Log2.logger;
	}
	/**
	 * 打開或關閉日誌
	 * @param enabled
	 */
	public static synchronized void setEnabled(boolean enabled) {
		Log2.enabled = enabled;
	}
	
	public static synchronized void setLogcatEnabled(boolean enabled) {
		// Uses the logger without a null check, so it must follow initLogger.
		if (enabled) {
			Log2.logger.enableLogcat();
		} else {
			Log2.logger.disableLogcat();
		}
	}
	
	public static void debug(String tag, String msg) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.debug(tag, msg);
	}
	
	public static void info(String tag, String msg) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.info(tag, msg);
	}
	
	public static void warn(String tag, String msg) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.warn(tag, msg);
	}
	
	public static void logTest(String msg) {
		if (Log2.enabled && Log2.logger != null) 
			Log2.logger.error("test_log", msg);
	}
	
	public static void logThrowable(String tag, Throwable t) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.logThrowable(tag, t);
	}

	public static void verbose(String tag, String msg) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.verbose(tag, msg);
	}
	
	public static void error(String tag, String msg) {
		if (Log2.enabled && Log2.logger != null) Log2.logger.error(tag, msg);
	}
	
	public static void logException(Exception ex) {
		// Writes only the exception's toString, not its stack trace; logThrowable writes the full
		// trace.
		if (Log2.enabled && Log2.logger != null) Log2.logger.error("KuwoException", ex.toString());
	}
}
