package com.huawei.agconnect.auth;

/**
 * A credential that signs a user in.
 */
public interface AGConnectAuthCredential {
    /**
     * Returns the provider id of the credential.
     *
     * @return the provider id
     */
    int getProvider();
}
