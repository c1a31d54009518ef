package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class RefreshTokenAuthCredential extends AbstractSimpleAuthCredential {
    private String token;

    /**
     * construct RefreshTokenAuthCredential with param
     *
     * @param token token
     */
    public RefreshTokenAuthCredential(String token) {
        // Defaults to persistent.
        this(token, true);
    }
    /**
     * construct RefreshTokenAuthCredential with param
     *
     * @param token token
     * @param isAgreedPolicy isAgreedPolicy
     */
    public RefreshTokenAuthCredential(String token, boolean isAgreedPolicy) {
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
        // Provider 10 with the token only; keep equal to getProvider.
        builder.setProvider(10);
        builder.setToken(token);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(10);
        builder.setToken(token);
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 10;
    }
}
