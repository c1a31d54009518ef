package com.huawei.agconnect.datastore.core;

/**
 * Encrypts the values that SharedPrefUtil stores and decrypts them when they are read.
 */
public interface Crypto {
    String encrypt(String plain);

    /**
     * Must undo encrypt; a null result makes SharedPrefUtil.get return the default.
     */
    String decrypt(String stored);
}
