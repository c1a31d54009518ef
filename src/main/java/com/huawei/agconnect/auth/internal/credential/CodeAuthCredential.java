package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class CodeAuthCredential extends AbstractSimpleAuthCredential {

    private String token;
    private String extraData;

    /**
     * Defaults to persistent.
     */
    public CodeAuthCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public CodeAuthCredential(String token, String extraData, boolean persistent) {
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
        // Provider 6; extraData is forwarded verbatim, null included, and its format is the
        // caller's responsibility.
        builder.setProvider(6);
        builder.setToken(token);
        builder.setExtraData(extraData);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(6);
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
        return 6;
    }
}
