package com.huawei.agconnect.auth;

/**
 * An access token and its validity.
 */
public interface TokenResult {
    /**
     * Returns the token string.
     *
     * @return the token
     */
    String getToken();

    /**
     * Returns the validity of the token in seconds.
     *
     * @return the validity
     */
    long getExpirePeriod();
}
