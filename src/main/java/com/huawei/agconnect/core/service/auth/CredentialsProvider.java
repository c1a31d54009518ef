package com.huawei.agconnect.core.service.auth;

import tasks.ResultTask;

/**
 * Gives other services the app's client token.
 */
public interface CredentialsProvider {
    /**
     * Gets the client token, from the cache while it is valid.
     */
    ResultTask<Token> getTokens();

    /**
     * Gets the client token, fetching a new one from the server when forceRefresh is true.
     */
    ResultTask<Token> getTokens(boolean forceRefresh);
}
