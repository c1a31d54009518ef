package com.huawei.agconnect.common.api;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.util.UUID;

/**
 * The app's anonymous install id: a random id made on first use and kept for the install.
 */
public enum AAID {
    INSTANCE;

    private static final String FILE = "com.huawei.agc.aaid";

    /**
     * Returns the install id, making it on the first call.
     */
    public synchronized String getId() {
        // Synchronized, so two first calls cannot make and store two different ids.
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        String id = (String) prefs.get(FILE, "aaid", String.class, null, DefaultCrypto.class);
        if (id == null) {
            // A random UUID, so the id carries nothing about the device or user.
            id = UUID.randomUUID().toString();
            prefs.put(FILE, "aaid", String.class, id, DefaultCrypto.class);
        }
        return id;
    }
}
