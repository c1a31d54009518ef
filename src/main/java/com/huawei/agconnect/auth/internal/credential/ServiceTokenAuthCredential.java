package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class ServiceTokenAuthCredential extends AbstractSimpleAuthCredential {

    private String token;

    public ServiceTokenAuthCredential(String token) {
        // Defaults to persistent.
        this(token, true);
    }

    public ServiceTokenAuthCredential(String token, boolean persistent) {
        this.token = token;
        this.persistent = persistent;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 8 with the bare token and no extra data; keep it equal to getProvider.
        builder.setProvider(8);
        builder.setToken(token);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(8);
        builder.setToken(token);
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 8;
    }
}
