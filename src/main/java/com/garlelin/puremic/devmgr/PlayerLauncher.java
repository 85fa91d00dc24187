/*
 * Starts the external player app for the calling package, passing its package name and the given
 * service name. It refuses when the native check finds the expected microphone but MicAvailability
 * rejects it. Otherwise it opens the player by URI or by explicit activity, or, when the player is
 * not installed, through a custom action gated by brand and PlatformChecker. Returns true only
 * when a startActivity call returned without throwing.
 */
package com.garlelin.puremic.devmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garlelin.puremic.devmgr.util.PackageUtils;

public class PlayerLauncher {
    public static boolean launch(Context context, String serviceName){
        boolean ret = false;
        /**
         * 本地 jni 检测通过但 mic 不可用时,不允许启动
         */
        if(MicAvailability.checkLocalMic() &&
                !MicAvailability.isMicAvailable(context)){
            Log.d("PuremicJar","---->startPlayer:is x device");
        }else{
            try {
                /**
                 * 已安装播放器 app 时直接启动,否则在平台支持时通过 action 启动
                 */
                String brand = Build.BRAND;
                String model = Build.MODEL;

                // The URI query carries PM_PKG_NAME=<caller
                // package>&PM_AIDL_SERVICE_NAME=<serviceName>; String.format inserts both values
                // without URL encoding.
                String uriString = String.format("puremic://www.loostone.com?%s=%s&%s=%s",
                        "PM_PKG_NAME", context.getPackageName(),
                        "PM_AIDL_SERVICE_NAME", serviceName);
                if (PackageUtils.isPackageInstalled(context, "com.garlelin.puremic")) {
                    Log.i("PuremicJar", "app installed");
                    try{
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(uriString));
                        // NEW_TASK lets the launch work from a context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ret = true;
                    }catch (Exception e){
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.garlelin.puremic",
                                "com.garlelin" + ".puremic" + ".ActivityPlayer"));
                        intent.putExtra("PM_PKG_NAME",context.getPackageName());
                        intent.putExtra("PM_AIDL_SERVICE_NAME",serviceName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ret = true;
                    }
                } else {
                    Log.i("PuremicJar", "app not installed");
                    // PlatformChecker runs only when the brand test passes, so its server report
                    // is also sent only then.
                    if ("".equals(brand.toLowerCase()) && PlatformChecker.isPlatformAvailable(context)) {
                        Log.i("PuremicJar", "xiaomi start mode");
                        Intent intent = new Intent();
                        intent.setAction("Qing");
                        intent.putExtra("pkg", "com.garlelin.puremic");
                        intent.putExtra("uri", uriString);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ret = true;
                    }
                }
            }catch (Exception e){
                // Any exception is printed and the method returns false.
                e.printStackTrace();
            }
        }
        return ret;
    }
}
