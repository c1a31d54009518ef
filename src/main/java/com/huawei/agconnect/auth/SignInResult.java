package com.huawei.agconnect.auth;

/**
 * The result of a sign-in or sign-up.
 */
public interface SignInResult {
    /**
     * Returns the signed-in user.
     *
     * @return the user
     */
    AGConnectUser getUser();
}
