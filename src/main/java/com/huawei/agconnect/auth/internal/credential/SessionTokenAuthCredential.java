package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class SessionTokenAuthCredential extends AbstractSimpleAuthCredential {
    private String token;

    public SessionTokenAuthCredential(String token) {
        // Defaults to persistent.
        this(token, true);
    }

    public SessionTokenAuthCredential(String token, boolean isAgreedPolicy) {
        this.token = token;
        persistent = isAgreedPolicy;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 1 with the token only; must match getProvider.
        builder.setProvider(1);
        builder.setToken(token);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(1);
        builder.setToken(token);
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 1;
    }
}
