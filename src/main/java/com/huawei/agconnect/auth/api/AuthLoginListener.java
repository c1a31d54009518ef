package com.huawei.agconnect.auth.api;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

/**
 * Hears the outcome of a provider plug-in's login.
 */
public interface AuthLoginListener {
    /**
     * The provider logged the user in.
     *
     * @param credential the credential to sign in with
     */
    void loginSuccess(AGConnectAuthCredential credential);

    /**
     * The login failed.
     *
     * @param e the failure
     */
    void loginFailure(Exception e);

    /**
     * The user cancelled the login.
     */
    void loginCancel();
}
