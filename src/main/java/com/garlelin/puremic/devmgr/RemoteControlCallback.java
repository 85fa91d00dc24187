/*
 * Saves the server's remote-control answer for this device under the brand/model/remote_control
 * key that RemoteControlChecker reads first.
 */
package com.garlelin.puremic.devmgr;

import android.content.Context;
import android.util.Log;

import com.garlelin.puremic.devmgr.net.RequestCallback;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.util.Map;

final class RemoteControlCallback implements RequestCallback {
    final Context context;
    final Map<String, String> info;

    RemoteControlCallback(Context context, Map<String, String> info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onSuccess(String result) {
        Log.d("PuremicJar", "platform requestNet:" + result);
        // The reply is stored as received, and RemoteControlChecker counts it as available only if
        // it equals "1" exactly.
        PreferenceStore.setPreference(context,
                RemoteControlChecker.buildRemoteKey
                        (info.get("brand"),
                                info.get("model")),
                result);
    }

}
