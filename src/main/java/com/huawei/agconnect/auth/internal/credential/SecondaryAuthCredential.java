package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class SecondaryAuthCredential extends AbstractSimpleAuthCredential {

    private String token;
    private String extraData;

    public SecondaryAuthCredential(String token, String extraData) {
        // Defaults to persistent.
        this(token, extraData, true);
    }

    public SecondaryAuthCredential(String token, String extraData, boolean persistent) {
        this.token = token;
        this.extraData = extraData;
        this.persistent = persistent;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 7; token and extraData are passed through unchanged, nulls included.
        builder.setProvider(7);
        builder.setToken(token);
        builder.setExtraData(extraData);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(7);
        builder.setToken(token);
        builder.setExtraData(extraData);
    }
    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        // Must match the provider set by both overloads.
        return 7;
    }
}
