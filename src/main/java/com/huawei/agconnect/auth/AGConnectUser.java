package com.huawei.agconnect.auth;

import tasks.ResultTask;

/**
 * A signed-in user.
 */
public interface AGConnectUser {
    /**
     * Returns the user id.
     *
     * @return the uid
     */
    String getUid();

    /**
     * Tells whether the user signed in anonymously.
     *
     * @return true for an anonymous user
     */
    boolean isAnonymous();

    /**
     * Returns 1 when the user has a password, else 0.
     *
     * @return the password flag
     */
    int getPasswordSetted();

    /**
     * Returns the access token; a new one is fetched with the refresh token when forced or expired.
     *
     * @param forceRefresh whether to fetch a new token
     * @return the token
     */
    ResultTask<TokenResult> getToken(boolean forceRefresh);
}
