/*
 * Stores text as a file under a key in the CACHE directory and reads it back, optionally only
 * while the file's last-modified time is within a limit. The freshness checks all rest on
 * isExpired, and isFileFresh deletes stale files only when asked to. readCacheWithin and
 * isCacheFresh never delete.
 */
package cn.zenrevik.sing.base.utils;

import cn.zenrevik.sing.base.dir.DirectoryManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileCache {
	
	/**
	 * 读取指定路径的文本内容
	 */
	public static String readText(File fd) {
		String retStr = null;
		try {
			// A null from a failed read, or from running out of memory while decoding, passes
			// through as null.
			retStr = FileUtils.readTextFile(fd.getAbsolutePath(), "utf-8");
		} catch (OutOfMemoryError e) {
		}
		return retStr;
	}
	
	/**
	 * 保存文本信息到cache
	 */
	public static boolean writeText(String key, String str) {
		File cacheFile = getCacheFile(key);
        try {
        	// Overwrites any earlier content; any failure while opening or writing returns false.
        	FileWriter writer = new FileWriter(cacheFile);
			writer.write(str);
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 读取合法的cache
	 * @param timelimit ms
	 */
	public static String readCacheWithin(String key, long timelimit) throws IOException {
		File fd = getCacheFile(key);
		// Missing and stale files both give null.
		if (isFileFresh(timelimit, fd, false)) {
			return readText(fd);
		}
		return null;

	}
	
	/**
	 * 读取cache
	 */
	public static String readCache(String key) throws IOException {
		File fd = getCacheFile(key);
		if (!fd.exists()) {
			return null;
		}
		return readText(fd);
	}

	/**
	 * 获取缓存文件对像
	 */
	private static File getCacheFile(String key) {
		return DirectoryManager.getFile("CACHE", key);
	}
	
	/**
	 * 获取缓存文件路径
	 */
	private static String getCachePath(String key) {
		return DirectoryManager.joinPath("CACHE", key);
	}
	
	/**
	 * 判断当前缓存文件是否过期
	 */
	private static boolean isExpired(File file,long timeLimit){
		// An age equal to the limit counts as expired.
		long pastTime = System.currentTimeMillis() - file.lastModified();
		// A negative age, from a modification time in the future, also counts as expired. With a
		// limit of 60000 ms, a file modified 59999 ms ago is fresh.
		if (pastTime < 0 || pastTime >= timeLimit) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断指定key的cahce文件是否新鲜
	 */
	public static boolean isCacheFresh(String key,long timeLimit){
		return isPathFresh(timeLimit, getCachePath(key), false);
	}
	/**
	 * 判读指定路径的cache文件否新鲜
	 */
	public static boolean isPathFresh(long timeLimit,String path,boolean is_remove){
		File file = new File(path);
		return isFileFresh(timeLimit, file, is_remove);
	}
	/**
	 * 当前file是否可用
	 */
	public static boolean isFileFresh(long timeLimit,File file,boolean is_remove){
		if (file.exists()) {
			if (!isExpired(file,timeLimit)) {
				return true;
			}else{
				if (is_remove) {
					// The deletion result is not checked; false is returned either way.
					file.delete();
				}
				return false;
			}
		}else{
			return false;
		}
	}
}
