/*
 * Reports whether the device supports remote control, using a stored server answer first and a
 * two-entry built-in list second. Each call also sends the device's Build fields to the server, so
 * RemoteControlCallback can update the stored answer for later calls.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.puremic.devmgr.net.RemoteControlRequester;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteControlChecker {

    private static void reportRemoteControl(Context context, Map<String, String> info){
        if(remoteClient == null){
            remoteClient = new RemoteControlRequester();
        }

        remoteClient.requestRemoteControlInfo(info,new RemoteControlCallback(context,info));
    }

    /**
     * Example: brand "A", model "B" give "A/B/remote_control", which keeps these entries apart
     * from PlatformChecker's "A/B".
     */
    static String buildRemoteKey(String brand,String model){
        return  brand + "/" + model + "/" + "remote_control";
    }

    private static RemoteControlRequester remoteClient;
    private static List<String> knownRemoteDevices = new ArrayList<String>(){
        {
            add("Konka/Konka Android TV 2991");
            add("Konka/Konka Android TV 638");
        }
    };

    public static boolean isRemoteControlAvailable(Context context) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String key = buildRemoteKey(brand,model);
        String value = PreferenceStore.getPreference(context, key);
        boolean builtin = false;
        // Any non-empty stored value wins, and only "1" means available.
        if(!TextUtils.isEmpty(value)){
            builtin = "1".equals(value);
        }else{
            // The list holds plain "brand/model" strings, so this lookup drops the suffix used for
            // the preference key.
            builtin = knownRemoteDevices.contains(brand + "/" + model);
        }

        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String abi = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        String device = Build.DEVICE;
        String display = Build.DISPLAY;
        String manufacturer = Build.MANUFACTURER;
        String hardware = Build.HARDWARE;
        String serial = Build.SERIAL;
        String product = Build.PRODUCT;

        Map<String,String> info = new HashMap<>();
        info.put("brand",brand);
        info.put("model",model);
        info.put("board",board);
        info.put("bootloader",bootloader);
        info.put("",abi);
        info.put("",abi2);
        info.put("device",device);
        info.put("display",display);
        info.put("manufacturer",manufacturer);
        info.put("hardware",hardware);
        info.put("serial",serial);
        info.put("product",product);

        // The report is sent after deciding, so this call's result does not wait for the reply.
        reportRemoteControl(context,info);

        Log.d("PuremicJar","platform available:"+builtin);

        return builtin;

    }
}
