package com.huawei.agconnect.auth.internal.session;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * The type Aaid collect setting.
 */
public class AaidCollectSetting {
    private static final AaidCollectSetting instance = new AaidCollectSetting();

    /**
     * Read once when the singleton is created; defaults to true when nothing has been stored.
     */
    private boolean aaidCollectEnabled = (Boolean) SharedPrefUtil.getInstance().get("com.huawei.agc.auth.collect", "aaid", Boolean.class, Boolean.TRUE, DefaultCrypto.class);

    private AaidCollectSetting() {
    }

    /**
     * Gets instance of AaidCollectSetting.
     *
     * @return the instance
     */
    public static AaidCollectSetting getInstance() {
        return instance;
    }

    /**
     * Is aaid collect enabled boolean.
     *
     * @return the boolean
     */
    public boolean isAaidCollectEnabled() {
        return aaidCollectEnabled;
    }

    /**
     * Sets aaid collect enabled.
     *
     * @param aaidCollectEnabled the aaid collect enabled
     */
    public void setAaidCollectEnabled(boolean aaidCollectEnabled) {
        // The in-memory value changes first, so readers see the new value even before the stored
        // one is written.
        this.aaidCollectEnabled = aaidCollectEnabled;
        // Persisted under the same file and key read above, so the setting survives restarts.
        SharedPrefUtil.getInstance().put("com.huawei.agc.auth.collect", "aaid", Boolean.class, this.aaidCollectEnabled, DefaultCrypto.class);
    }
}
