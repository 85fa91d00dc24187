/*
 * Speech parameters whose only change from the base is type 0.
 */
package com.quavador.param;

import com.quavador.speech.SpeechParams;

public class LocalViteParams extends SpeechParams {

    public LocalViteParams() {
        setType(0);
    }
}
