package com.huawei.agconnect.auth.internal.server.request;

/**
 * What a credential fills in: its provider, its token and its extra data.
 */
public interface SignInRequestBuilder {
    /**
     * A credential sees only these three setters; autoCreateUser stays with AuthRequest.
     */
    void setProvider(int provider);

    void setToken(String token);

    void setExtraData(String extraData);
}
