/*
 * Collects device and package facts once per process into public static fields: screen size,
 * version code and name, distribution channel, a device identifier, the brand and the stored
 * touch-mode flag. init fills them and logs them through Log2, so those lines only reach a log
 * once Log2 has a logger. The fields keep their defaults until init runs, and other code reads
 * those defaults if it fails.
 */
package cn.zenrevik.sing.base.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;

import cn.zenrevik.sing.base.log.Log2;
import cn.zenrevik.sing.base.utils.PrefUtils;

public class AppContext {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean touchMode = false;
	public static int versionCode;
	public static String brand = "";
	
	private static boolean initialized = false;

	public static String appName = "ksing";
	public static String deviceId = "000000";
	public static String versionName = "5.0.0.1";
	public static String channel = "";
	public static String touchModeKey = "TOUCH_MODE";

	/**
	 * Synchronized so concurrent callers gather only once, and later calls return true at once.
	 * Any exception in the try block is logged and yields false without setting initialized, so a
	 * later call tries again. The finally block runs on both paths, so touchMode and brand are set
	 * even when false is returned.
	 */
	public static synchronized boolean init(Context context) {
		if (initialized)
			return true;
		try {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			Log2.info("AppContext", String.format("Screen width: %s  hight: %s", screenWidth, screenHeight));

			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			Log2.info("AppContext", "install VERSION_CODE:" + versionCode);

			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Reads the channel from the manifest meta-data; when the manifest has no meta-data at
			// all, bundle is null, the call throws and init ends with false.
			channel = bundle.getString("UMENG_CHANNEL");

			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tManager.getDeviceId();
			if (id == null) {
				// fall back to the Wi-Fi MAC address
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				id = info.getMacAddress();
			}
			// If neither source gives an id, deviceId keeps the placeholder value.
			deviceId = id == null ? "000000" : id;
			Log2.info("AppContext", "DEVICE_ID:" + deviceId);
		} catch (Exception ex) {
			Log2.logException(ex);
			return false;
		} finally {
			touchMode = PrefUtils.getBoolean(context, touchModeKey, false);
			Log2.info("AppContext", "MODEL: " + android.os.Build.MODEL);
			Log2.info("AppContext", "BOARD: " + android.os.Build.BOARD);
			Log2.info("AppContext", "BRAND: " + android.os.Build.BRAND);
			Log2.info("AppContext", "DEVICE: " + android.os.Build.DEVICE);
			Log2.info("AppContext", "PRODUCT: " + android.os.Build.PRODUCT);
			Log2.info("AppContext", "DISPLAY: " + android.os.Build.DISPLAY);
			Log2.info("AppContext", "HOST: " + android.os.Build.HOST);
			Log2.info("AppContext", "ID: " + android.os.Build.ID);
			Log2.info("AppContext", "USER: " + android.os.Build.USER);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				Log2.info("AppContext", "CPU_API: " + Arrays.toString(Build.SUPPORTED_ABIS));
			} else {
				Log2.info("AppContext", "CPU_API: " + Build.CPU_ABI);
			}
			brand = Build.BRAND;
		}
		initialized = true;
		return true;
	}
}
