package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

/**
 * A sign-in request that a credential fills: provider, token, extra data and whether the server may
 * create the user.
 */
public class AuthRequest extends AuthBaseRequest implements SignInRequestBuilder {
    protected AuthRequest(AGConnectInstance instance, String path) {
        super(instance, path);
    }

    @Override
    public void setProvider(int provider) {
        put("provider", provider);
    }

    @Override
    public void setToken(String token) {
        put("token", token);
    }

    @Override
    public void setExtraData(String extraData) {
        put("extraData", extraData);
    }

    /**
     * Not part of SignInRequestBuilder, so a credential cannot set it; only code holding an
     * AuthRequest decides whether the server may create the user.
     */
    public void setAutoCreateUser(int autoCreateUser) {
        put("autoCreateUser", autoCreateUser);
    }
}
