package com.huawei.agconnect.datastore.annotation;

import com.huawei.agconnect.datastore.core.Crypto;

/**
 * Stores values as they are, for settings that need no secrecy.
 */
public class DefaultCrypto implements Crypto {
    @Override
    public String encrypt(String plain) {
        // Identity both ways, so the preferences file holds the JSON text as it is.
        return plain;
    }

    @Override
    public String decrypt(String stored) {
        return stored;
    }
}
