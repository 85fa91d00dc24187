/*
 * Reports whether the current device model is a supported platform, preferring a server answer
 * stored in preferences over a fixed list of "brand/model" strings. Every call also sends a map of
 * Build fields to the server. PlatformCallback stores the reply, so the answer from one call only
 * affects later calls.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garlelin.puremic.devmgr.net.PlatformInfoRequester;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformChecker {

    /**
     * The requester is created on first use and reused afterwards.
     */
    private static void reportPlatform(Context context, Map<String, String> info){
        if(platformClient == null){
            platformClient = new PlatformInfoRequester();
        }

        platformClient.requestPlatformInfo(info,new PlatformCallback(context,info));
    }

    private static PlatformInfoRequester platformClient;
    /**
     * Entries are matched as exact, case-sensitive "brand/model" strings.
     */
    private static List<String> knownPlatforms = new ArrayList<String>(){
        {
            add("");
            add("Letv/Letv X3-55 Pro");
            add("Konka/Konka Android TV 2991");
            add("");
            add("");
            add("Mebox/B860AV1.1");
            add("Hisilicon/Hi3798MV100");
            add("Mebox/B860AV2");
            add("");
            add("amlogic/DM4036");
            add("");
            add("hiveview/DM1016");
            add("Hisense/VIDAA_TV");
            add("Konka/Konka Android TV 638");
            add("Skyworth/Coocaa 5S07 A2");
            add("Helios/WTV55K1");
            add("rockchip/rk322x-box");
            add("Skyworth/Skyworth 8S26 U2");
            add("Skyworth/5S07_A2");
            add("");
            add("Letv/Letv X3-55");
            add("");
            add("Mebox/HC100");
            add("Coocaa/Coocaa 5S07 A2");
            add("Skyworth/H4401");
        }
    };

    public static boolean isPlatformAvailable(Context context) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Example: brand "A", model "B1" give the key "A/B1" for both the preference and the list
        // lookup.
        String key = (brand + "/" + model);
        String value = PreferenceStore.getPreference(context, key);
        boolean builtin = false;
        // A stored answer, including "0", overrides list membership; only an absent or empty value
        // falls back to the list.
        if(!TextUtils.isEmpty(value)){
            builtin = "1".equals(value);
        }else{
            builtin = knownPlatforms.contains(key);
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

        // The report is sent after the decision, so the result returned here does not wait for the
        // server.
        reportPlatform(context,info);

        Log.i("PuremicJar","platform available:"+builtin);

        return builtin;

    }
}
