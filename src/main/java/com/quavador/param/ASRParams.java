package com.quavador.param;

import com.quavador.common.JSONUtil;
import com.quavador.speech.SpeechParams;

public class ASRParams extends SpeechParams {

    /**
     * The constructor and setUseRT both mirror this into jsonParams, so the field always matches
     * the sent value.
     */
    private int useRT = 0;

    public ASRParams() {
        setCoreType("cn.asr.rec");
        JSONUtil.putQuietly(jsonParams, "useRT", useRT);
    }

    public int getUseRT() {
        return useRT;
    }

    /**
     * Sets whether recognition results are returned in real time.<br/>
     * 0: no (default) <br/>
     * 1: yes
     *
     * @param mode 0 or 1
     */
    public void setUseRT(int mode) {
        this.useRT = mode;
        JSONUtil.putQuietly(jsonParams, "useRT", useRT);
    }
}
