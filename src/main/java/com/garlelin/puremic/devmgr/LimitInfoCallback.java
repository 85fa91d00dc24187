/*
 * Receives the server's answer for one microphone identity key and writes it into
 * MicAvailability's shared static state, then keeps the five-second refresh loop going after
 * either outcome.
 */
package com.garlelin.puremic.devmgr;

import com.garlelin.puremic.devmgr.net.RequestCallback;
import com.garlelin.puremic.devmgr.util.PreferenceStore;

import java.net.URLEncoder;

final class LimitInfoCallback implements RequestCallback {
  final String key;

  LimitInfoCallback(String key) {
    this.key = key;
  }

  @Override
  public void onFailure(String msg) {
    // A failure leaves lastKey unchanged, so the next refresh sends the same request again.
    MicAvailability.refreshHandler.sendEmptyMessageDelayed(1, 5 * 1000L);
    MicAvailability.log("getLimitInfo:onError");

  }

  @Override
  public void onSuccess(String result) {
    MicAvailability.lastKey = key;
    // Only a trimmed "1" counts as available; the trimmed text is also persisted under the
    // URL-encoded key so later isMicAvailable calls can read it.
    MicAvailability.cachedResult = "1".equals(result.trim());
    if (MicAvailability.appContext != null) {
      PreferenceStore.setPreference(MicAvailability.appContext, URLEncoder.encode(key), result.trim());
    }
    MicAvailability.log("getLimitInfo-onSuccess:"+result);
    MicAvailability.refreshHandler.sendEmptyMessageDelayed(1, 5 * 1000L);

  }

}
