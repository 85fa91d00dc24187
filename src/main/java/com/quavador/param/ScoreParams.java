/*
 * Speech parameters for scoring that carry a rank and a reference text, each kept both in a field
 * and in the JSON params.
 */
package com.quavador.param;

import com.quavador.common.JSONUtil;
import com.quavador.speech.SpeechParams;

public class ScoreParams extends SpeechParams {

    private String refText;
    private int rank;

    public ScoreParams() {
        // Going through setRank puts the default 100 into the JSON as well as into the field.
        setRank(100);
    }

    public int getRank() {
        return rank;
    }

    public String getRefText() {
        return refText;
    }

    public void setRank(int rank) {
        this.rank = rank;
        JSONUtil.putQuietly(jsonParams, "rank", rank);
    }

    public void setRefText(String refText) {
        this.refText = refText;
        JSONUtil.putQuietly(jsonParams, "refText", refText);
    }
}
