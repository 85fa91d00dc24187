package com.quavador.param;

import com.quavador.common.JSONUtil;
import com.quavador.res.ResParams;

public class LocalGrammarParams extends ResParams {

    /**grammar.*/
    private String grammar;

    /**outputName.*/
    private String outputName;

    /** Key of the output file name. */
    public static final String KEY_OUTPUT_NAME = "outputName";

    /** Default output file name. */
    public static final String DEFAULT_OUTPUT_NAME = "clg.final";

    /**
     * Type 0, so ResEngine.start schedules no result timeout. The output name is sent as
     * "clg.final" unless changed.
     */
    public LocalGrammarParams() {
        setType(0);
        setOutputName(DEFAULT_OUTPUT_NAME);
    }

    public String getGrammar() {
        return grammar;
    }

    /** Sets the grammar text.
     * @param textGrammar text grammars,
     */
    public void setGrammar(String textGrammar) {
        this.grammar = textGrammar;
        JSONUtil.putQuietly(jsonParams, "grammar", textGrammar);
    }

    public String getOutputName() {
        return outputName;
    }

    /**
     * Updates the field and the jsonParams entry together, so getOutputName matches what is sent.
     */
    public void setOutputName(String outputName) {
        this.outputName = outputName;
        JSONUtil.putQuietly(jsonParams, KEY_OUTPUT_NAME, outputName);
    }

}
