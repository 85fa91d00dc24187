/*
 * Decides whether the attached microphone may be used by combining a native handshake, an
 * in-memory result, a persisted per-device answer and a device-name test. isMicAvailable records
 * the application context and, on its first call, starts refreshLimitInfo. That method builds an
 * identity key from the native getters and uploads it. LimitInfoCallback writes lastKey,
 * cachedResult and a preference back, and RefreshHandler reruns refreshLimitInfo five seconds
 * later, so the loop keeps rescheduling itself once started. appContext, lastKey and cachedResult
 * are static and shared with the callback.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.puremic.devmgr.net.DeviceInfoUploader;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.net.URLEncoder;

public class MicAvailability {

    /**
     * 直接判断 jni 设备名称
     * 握手成功、设备名包含 garlelin 和 puremic,且第三段符合前缀时返回 true
     */
    public static boolean checkLocalMic() {
        // Device names are read only after a successful handshake; without one the method returns
        // false.
        if (jniService.handShake()) {
            String micVendor = jniService.getMicVendor();
            String micDevice = jniService.getMicDevice();

            // Both names are lowercased so the word matches ignore case.
            String lowerDevicename = micDevice.toLowerCase();
            String lowerVendor = micVendor.toLowerCase();

            boolean ret = lowerDevicename.contains("garlelin") &&
                    lowerDevicename.contains("puremic") &&
                    lowerVendor.contains("");
            String[] deviceSplits = lowerDevicename.split(" ");
            if (ret) {
                return deviceSplits.length >= 3 && deviceSplits[2].startsWith("");
            }
        }
        return false;
    }

    /**
     * Set by isMicAvailable; LimitInfoCallback skips persisting its answer while this is null.
     */
    static Context appContext = null;
    private static DeviceInfoUploader netClient;

    /**
     * Written only by LimitInfoCallback on success; isMicAvailable returns cachedResult when the
     * current identity key equals lastKey.
     */
    static boolean cachedResult = false;
    static String lastKey = "";
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first loads this class.
     */
    static Handler refreshHandler = new RefreshHandler();

    /**
     * 先查上次网络结果,再查本地缓存,最后按 jni 设备名称判断
     */
    public static boolean isMicAvailable(Context context) {

        if (context != null) {
            // Stored before refreshLimitInfo runs so the first callback can persist its answer.
            MicAvailability.appContext = context.getApplicationContext();
        }

        // netClient is created inside refreshLimitInfo, so this starts the loop only on the first
        // call.
        if (netClient == null) {
            refreshLimitInfo();
        }

        boolean ret = false;
        if (jniService.handShake()) {
            String micVid = jniService.getMicVid();
            String micPid = jniService.getMicPid();
            String micVendor = jniService.getMicVendor();
            String micDevice = jniService.getMicDevice();
            String micSn = jniService.getMicSn();
            // Example: vid "0a12", pid "0001", vendor "v", device "d", sn "s" give
            // "0a12/0001/v/d/s"; URL encoding turns it into "0a12%2F0001%2Fv%2Fd%2Fs" for the
            // preference name.
            String key = micVid + "/" + micPid + "/"
                    + micVendor + "/" + micDevice + "/" + micSn;
            if (lastKey.equals(key)) {
                log("mic last cache: " + cachedResult);
                return cachedResult;
            }


            if(MicAvailability.appContext!=null){
                String value = PreferenceStore.getPreference(MicAvailability.appContext,URLEncoder.encode(key));
                log("mic cache: " + value);
                // Any non-empty stored value decides the answer without the name test; every value
                // other than "1" means unavailable.
                if(!TextUtils.isEmpty(value)){
                    return "1".equals(value);
                }
            }
            String lowerDevicename = micDevice.toLowerCase();
            String lowerVendor = micVendor.toLowerCase();

            ret = lowerDevicename.contains("garlelin") &&
                    lowerDevicename.contains("puremic") &&
                    lowerVendor.contains("");

            String[] deviceSplits = lowerDevicename.split(" ");
            if (ret) {
                log("mic app cache available");
                boolean isXDevice = deviceSplits.length >= 3 && deviceSplits[2].startsWith("");
                log("device is x***? " + isXDevice);
                // The returned value is the opposite of the third-word test.
                ret = !isXDevice;
            } else {
                log("mic not available");
            }
        }
        return ret;
    }

    static void log(String log){
        Log.i("PuremicJar","----->"+log);
    }


    /**
     * 设备信息未变化时每 5 秒重试,变化时请求限制信息
     */
    static synchronized void refreshLimitInfo() {
        if (netClient == null) {
            netClient = new DeviceInfoUploader();
        }
        if (jniService.handShake()) {
            String micVid = jniService.getMicVid();
            String micPid = jniService.getMicPid();
            String micVendor = jniService.getMicVendor();
            String micDevice = jniService.getMicDevice();
            String micSn = jniService.getMicSn();

            String key = micVid + "/" + micPid + "/"
                    + micVendor + "/" + micDevice + "/" + micSn;
            // An unchanged key means the answer is already cached, so only the next check is
            // scheduled; on a new key the callback does the scheduling.
            if (lastKey.equals(key)) {
                refreshHandler.sendEmptyMessageDelayed(1, 5 * 1000L);
            } else {
                log("start getLimitInfo");
                netClient.upload(micVid, micPid, micVendor, micDevice, micSn, new LimitInfoCallback(key));
            }
        } else {
            // Without a handshake there is no key to send, so it tries again in five seconds.
            refreshHandler.sendEmptyMessageDelayed(1, 5 * 1000L);
        }

    }
}
