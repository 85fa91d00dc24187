/*
 * Native bridge for the attached microphone. The library loads when the class is first used, and
 * callers in this package read the identity getters only after handShake returns true.
 */
package com.garlelin.puremic.devmgr;

public class jniService {
    static{
        System.loadLibrary("");
    }
    /**
     * Returns true once the class, and with it the native library, has loaded.
     */
    public static boolean exist(){
        return true;
    }
    public static  native boolean handShake();
    public static  native String getMicVendor();
    public static  native String getMicVid();
    public static  native String getMicPid();
    public static  native String getMicDevice();
    public static  native String getMicSn();
}
