/*
 * Checks whether a package is installed by asking the PackageManager for its info and treating
 * NameNotFoundException as absence.
 */
package com.garlelin.puremic.devmgr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
	
	/**
	 * 判断对应的包名的应用是否安装
	 * @param ctx
	 * @param packageName
	 * @return false 表示未安装，true 表示安装
	 */
	public static boolean isPackageInstalled(Context ctx, String packageName){
		// A null or empty name counts as not installed, and no query is made.
		if(TextUtils.isEmpty(packageName)){
			return false;
		}
		final PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try{
			// Only whether this call succeeds matters; the returned info is discarded.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		}catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
