/*
 * Stand-in for the ad SDK's logger (an ad service; not served): writes to the Android log.
 */
package com.yunos.tv.advert.sdk.log;

import android.util.Log;

public class AdLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
