package com.huawei.agconnect.cloud.storage.core.net.util;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Gives the application context of the default instance.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    /**
     * Returns the default instance's context, or null when no instance is started.
     *
     * @return the context or null
     */
    public static Context getContext() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        // Null when no default instance exists, so callers must handle a null context.
        return instance == null ? null : instance.getContext();
    }
}
