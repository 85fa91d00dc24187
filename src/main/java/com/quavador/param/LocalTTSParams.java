/*
 * Resource parameters for local synthesis with type 0. Each setter keeps its value in a field for
 * the getter and also writes it into the JSON params, and toJSON returns the base serialization
 * unchanged.
 */
package com.quavador.param;

import com.quavador.common.JSONUtil;
import com.quavador.res.ResParams;

import org.json.JSONObject;

public class LocalTTSParams extends ResParams {

    /** wav type.*/
    public static final String WAV_TYPE = "wav";

    private String outWavFile;
    /**
     * Starts at NORMAL_SPEED, but the speechRate key only reaches the JSON once setSpeechRate is
     * called.
     */
    private int speechRate = NORMAL_SPEED;
    private String refText;

    /** Normal speechRate.*/
    public static final int NORMAL_SPEED = 5;

    public LocalTTSParams() {
        setType(0);
    }

    public String getAudioType() {
        return WAV_TYPE;
    }

    public String getOutWavFile() {
        return outWavFile;
    }

    public String getRefText() {
        return refText;
    }

    public int getSpeechRate() {
        return speechRate;
    }

    public void setOutWavFile(String fn) {

        this.outWavFile = fn;
        // The JSON key is all lower case, unlike the field name.
        JSONUtil.putQuietly(jsonParams, "outwavfile", outWavFile);
    }

    public void setRefText(String refText) {

        this.refText = refText;
        JSONUtil.putQuietly(jsonParams, "refText", refText);
    }

    /** Sets the speech rate, {@link #NORMAL_SPEED} by default. <br/>
     *
     * @param speechRate speech rate.
     */
    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
        JSONUtil.putQuietly(jsonParams, "speechRate", speechRate);
    }

    @Override
    public JSONObject toJSON() {
        return super.toJSON();
    }
}
