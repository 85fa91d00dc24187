/*
 * Stores the platform-support answer returned by the server under the device's "brand/model" key,
 * which PlatformChecker.isPlatformAvailable reads before its built-in list.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;
import android.util.Log;

import com.garlelin.puremic.devmgr.net.RequestCallback;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.util.Map;

final class PlatformCallback implements RequestCallback {
    final Context context;
    final Map<String, String> info;

    PlatformCallback(Context context, Map<String, String> info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onSuccess(String result) {
        Log.i("PuremicJar", "platform requestNet:" + result);
        PreferenceStore.setPreference(context, info.get("brand") + "/" + info.get("model"), result.trim());

    }

}
