/*
 * Wraps one token as a provider-9 credential: both fillRequest overloads write provider 9 and the
 * token and set no extra data. The persistent flag defaults to true in the one-argument
 * constructor.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class ExternalTokenAuthCredential extends AbstractSimpleAuthCredential {

    private String token;

    public ExternalTokenAuthCredential(String token) {
        this(token, true);
    }

    public ExternalTokenAuthCredential(String token, boolean persistent) {
        this.token = token;
        this.persistent = persistent;
    }

    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Keep this provider in step with the other overload and with getProvider.
        builder.setProvider(9);
        builder.setToken(token);
    }

    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(9);
        builder.setToken(token);
    }

    @Override
    public int getProvider() {
        return 9;
    }
}
