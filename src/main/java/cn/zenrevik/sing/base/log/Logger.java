/*
 * Writes tagged log lines either to Android logcat or by appending to a text file, with one shared
 * instance per file name. Each instance filters file output by a minimum priority and serializes
 * its appends with its own lock. Error messages differ: they always go to logcat and are also
 * written to the file when logcat output is off.
 */
package cn.zenrevik.sing.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Event Logging
 */
public class Logger {
	private Logger(String fileName, int level) {
		this.fileName = fileName;
		this.level = level;
	}
	
	private static Map<String, Logger> instances = null;
	private String fileName = null;
	private int level = Log.INFO;
	protected boolean logcatEnabled = false;

	/**
	 * Default to Log.INFO
	 */
	public static Logger getInstance(String fileName) {
		return getInstance(fileName, Log.INFO);
	}
	
	/**
	 * Rejects empty names and priorities outside Log.VERBOSE to Log.ASSERT. A file name already
	 * seen returns the existing instance and ignores the level passed now.
	 */
	public static synchronized Logger getInstance(String fileName, int level) {
		if (fileName == null || fileName.length() == 0 || level < Log.VERBOSE || level > Log.ASSERT)
			throw new IllegalArgumentException("invalid parameter fileName or level");
		Logger instance = null;
		if (instances == null) {
			instances = new HashMap<String, Logger>();
		} else {
			instance = instances.get(fileName);
		}
		if (instance == null) {
			instance = new Logger(fileName, level);
			instances.put(fileName, instance);
		}
		return instance;
	}

	public void disableLogcat() {
		logcatEnabled = false;
	}
	
	public void enableLogcat() {
		logcatEnabled = true;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * While logcat is on, messages skip the file and its level filter and return logcat's result;
	 * otherwise they return writeLog's 0 or -1.
	 */
	public int verbose(String tag, String msg) {
		return logcatEnabled ? Log.v(tag, msg) : writeLog(Log.VERBOSE, tag, msg);
	}
	
	public int debug(String tag, String msg) {
		return logcatEnabled ? Log.d(tag, msg) : writeLog(Log.DEBUG, tag, msg);
	}
	
	public int warn(String tag, String msg) {
		return logcatEnabled ? Log.w(tag, msg) : writeLog(Log.WARN, tag, msg);
	}
	
	public int info(String tag, String msg) {
		return logcatEnabled ? Log.i(tag, msg) : writeLog(Log.INFO, tag, msg);
	}
	
	public int error(String tag, String msg) {
		Log.e(tag, msg);
		// Returns 1 when logcat is on, since nothing goes to the file.
		return logcatEnabled ? 1 : writeLog(Log.ERROR, tag, msg);
	}
	
	public int logThrowable(String tag, Throwable tr) {
		return error(tag, stackTraceToString(tr));
	}
	
	public String stackTraceToString(Throwable throwable) {
		String str = "";
		if (throwable == null) {
			return str;
		}
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		str = sw.toString();
		return str;
	}

	private final Object lock = new Object();
	private int writeLog(int type, String tag, String msg) {
		int result = 0;
		// The level check applies to file output only; with the default INFO, verbose and debug
		// lines are discarded with result 0.
		if (type < this.level)
			return result;
		StringBuilder sb = new StringBuilder();
		String now = new SimpleDateFormat("[MM-dd hh:mm:ss.SSS]").format(new Date());
		// Indexed by the Android priority value, so Log.WARN (5) maps to W; a line looks like
		// [MM-dd hh:mm:ss.SSS], a tab, then W/tag(pid):msg.
		String[] levels = {"", "", "V", "D", "I", "W", "E", "A"};
		sb.append(now).append("\t").append(levels[type]).append("/").append(tag)
			.append("(").append(android.os.Process.myPid()).append("):").append(msg).append("\n");
		FileWriter fw = null;
		synchronized (lock) {
			try {
				File file = new File(this.fileName);
				if (! file.exists()) {
					file.createNewFile();
				}
				fw = new FileWriter(file, true);
				fw.write(sb.toString());
			} catch (FileNotFoundException ex) {
				result = -1;
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						fw.close();
						fw = null;
					} catch (IOException ex) {
					}
				}
			}
		}
		return result;
	}
}
