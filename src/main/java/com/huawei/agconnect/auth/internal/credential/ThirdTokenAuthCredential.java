package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class ThirdTokenAuthCredential extends AbstractSimpleAuthCredential {

    private String token;

    public ThirdTokenAuthCredential(String token) {
        // Defaults to persistent.
        this(token, true
        );
    }

    public ThirdTokenAuthCredential(String token, boolean isAgreedPolicy) {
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
        // Provider 16 with the bare token; no extra data is set.
        builder.setProvider(16);
        builder.setToken(token);
    }


    /**
     * to give AuthRequest values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(16);
        builder.setToken(token);
    }


    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 16;
    }
}
