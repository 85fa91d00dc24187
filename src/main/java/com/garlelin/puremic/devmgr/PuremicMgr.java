/*
 * Public entry point that forwards each query to the matching checker or launcher class and
 * returns its boolean; the checks may also send device reports to the server.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;

public class PuremicMgr {
    /**
     * 支持性检测
     */
    public static boolean micAvailable(Context context) {
        // The first call also starts MicAvailability's five-second refresh loop.
        return MicAvailability.isMicAvailable(context);
    }

    /**
     * 平台检测
     */
    public static boolean platformAvailable(Context context) {
        return PlatformChecker.isPlatformAvailable(context);
    }

    /**
     * 遥控支持检测
     */
    public static boolean remoteControlAvailable(Context context) {
        return RemoteControlChecker.isRemoteControlAvailable(context);
    }

    /**
     * 启动播放器
     *
     * @param serviceName 作为 PM_AIDL_SERVICE_NAME 传给播放器的服务名称
     */
    public static boolean startPlayer(Context context, String serviceName) {
        return PlayerLauncher.launch(context, serviceName);
    }
}
