/*
 * Speech parameters that only set type 0 and keep the other base defaults.
 */
package com.quavador.param;

import com.quavador.speech.SpeechParams;

public class LocalASRParams extends SpeechParams {

    public LocalASRParams() {
        setType(0);
    }

}
