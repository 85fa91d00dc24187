/*
 * Local config with module type 5 and no keys beyond the base ones.
 */
package com.quavador.localservice;

public class LocalTTSConfig extends BaseLocalConfig {

    public LocalTTSConfig() {
        super(5);
    }
}
