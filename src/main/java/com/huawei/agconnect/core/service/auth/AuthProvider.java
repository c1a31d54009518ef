package com.huawei.agconnect.core.service.auth;

import tasks.ResultTask;

/**
 * Gives other services the signed-in user's token and uid.
 */
public interface AuthProvider {
    /**
     * Gets the user token; the result is null when nobody is signed in.
     */
    ResultTask<Token> getTokens();

    /**
     * Gets the user token, refreshing it from the server when forceRefresh is true.
     */
    ResultTask<Token> getTokens(boolean forceRefresh);

    String getUid();

    /**
     * The listener gets a TokenSnapshot at each sign-in, token update and sign-out.
     */
    void addTokenListener(OnTokenListener listener);

    void removeTokenListener(OnTokenListener listener);
}
