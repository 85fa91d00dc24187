/*
 * Speech parameters with type 0 and the maximum speech time set to 0.
 */
package com.quavador.param;

import com.quavador.speech.SpeechParams;

public class LocalWakeupParams extends SpeechParams {

    public LocalWakeupParams() {
        setType(0);
        super.setMaxSpeechTimeS(0);
    }

}
