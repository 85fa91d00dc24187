/*
 * Reruns the microphone limit refresh when a message with what 1 arrives; other messages are
 * ignored.
 */
package com.garlelin.puremic.devmgr;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        MicAvailability.refreshLimitInfo();
        break;

      default:
        break;
    }
  }
}
