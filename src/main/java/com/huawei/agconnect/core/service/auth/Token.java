package com.huawei.agconnect.core.service.auth;

/**
 * A token issued by the server, with its validity.
 */
public interface Token {
    String getTokenString();

    /**
     * ClientToken returns the server's expires_in here, in seconds.
     */
    long getExpiration();

    long getIssuedAt();

    long getNotBefore();
}
