/*
 * Reads and writes string values in one private SharedPreferences file, named identically in both
 * methods so they share the same store.
 */
package com.garlelin.puremic.devmgr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 本地存储记录工具类
 *
 */
public class PreferenceStore {
	
	/**
	 * 从本地取数据
	 * @param context
	 * @param key
	 * @return value
	 */
	public static String getPreference(Context context, String key) {
		Context appContext = context.getApplicationContext();
		SharedPreferences sp = appContext.getSharedPreferences("puremic_jar", Context.MODE_PRIVATE);
		// Returns null when the key has never been set.
		return sp.getString(key, null);
	}
	/**
	 * 添加数据到本地
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setPreference(Context context, String key, String value) {
		Context appContext = context.getApplicationContext();
		SharedPreferences sp = appContext.getSharedPreferences("puremic_jar", Context.MODE_PRIVATE);
		// commit writes synchronously and returns a success flag, which is ignored.
		sp.edit().putString(key, value).commit();
	}
}
