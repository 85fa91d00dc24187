/*
 * Holds a numeric module type and a JSON object of module settings that setters and subclasses
 * fill in; toJSON wraps the two in a new outer object as sub_moduleID and moduleCFG on each call.
 */
package com.quavador.localservice;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class BaseLocalConfig implements LocalConfig {

    private int moduleType;

    /**
     * Protected so subclasses can add their own keys; every setter writes into this one object.
     */
    protected JSONObject config;

    public BaseLocalConfig(int type) {
        moduleType = type;
        config = new JSONObject();
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setResBinFile(String resBinFile) {
        JSONUtil.putQuietly(config, "resBinFile", resBinFile);
    }

    public void setResDir(String resDir) {
        JSONUtil.putQuietly(config, "dir", resDir);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "sub_moduleID", moduleType);
        JSONUtil.putQuietly(json, "moduleCFG", config);

        return json;
    }
}
