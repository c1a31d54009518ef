package com.huawei.agconnect.auth.api;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;

/**
 * A sign-in provider plug-in, registered through AGConnectApi, that logs a user in with its own
 * provider and hands back a credential.
 */
public interface AuthApi {
    /**
     * Starts the provider's login; the outcome goes to the listener.
     *
     * @param activity the activity that starts the login
     * @param instance the instance that signs in
     * @param listener the listener
     */
    void login(Activity activity, AGConnectInstance instance, AuthLoginListener listener);

    /**
     * Ends the provider's session.
     */
    void logout();

    /**
     * Returns the provider id this plug-in serves.
     *
     * @return the provider id
     */
    int providerId();
}
