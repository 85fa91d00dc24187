/*
 * Local config built with module type 0 that also lets callers set netBinFile in the module
 * settings.
 */
package com.quavador.localservice;

import com.quavador.common.JSONUtil;

public class LocalASRConfig extends BaseLocalConfig {

    public LocalASRConfig() {
        super(0);
    }

    public void setNetBinFile(String binFile) {
        JSONUtil.putQuietly(config, "netBinFile", binFile);
    }

}
