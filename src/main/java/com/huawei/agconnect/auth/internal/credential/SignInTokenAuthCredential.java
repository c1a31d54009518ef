package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * invoke the SignInTokenAuthRequest to get requied value
 */
public class SignInTokenAuthCredential extends AbstractSimpleAuthCredential {
    private String token;

    /**
     * construct SignInTokenAuthCredential with string token
     *
     * @param token string token
     */
    public SignInTokenAuthCredential(String token) {
        // Defaults to persistent.
        this(token, true);
    }

    /**
     * construct SignInTokenAuthCredential with string token and persistent
     *
     * @param token      string token
     * @param persistent is persistent?
     */
    public SignInTokenAuthCredential(String token, boolean persistent) {
        this.token = token;
        this.persistent = persistent;
    }

    /**
     *  to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // The token alone is sent with provider 2; no extra data is set, so whatever the builder
        // already holds stays.
        builder.setProvider(2);
        builder.setToken(token);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(2);
        builder.setToken(token);
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        // Must equal the provider set in both fillRequest overloads.
        return 2;
    }
}
