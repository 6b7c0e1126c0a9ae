/*
 * Reads server-pushed strings from Settings.Global through one shared instance that holds no
 * state, so every call queries the resolver of the Context it is given.
 */
package com.selnolix.keyinterceptor;

import android.content.Context;
import android.provider.Settings;

/**
 * Values that the server pushes to the device, kept in Settings.Global.
 */
public final class KKServerConfig {

    private static final KKServerConfig INSTANCE = new KKServerConfig();

    public static KKServerConfig getInstance() {
        return INSTANCE;
    }

    private KKServerConfig() {

    }

    /**
     * The value stored under key, or null when there is none.
     */
    public String getValueByKey(Context context, String key) {
        return Settings.Global.getString(context.getContentResolver(), key);
    }
}
