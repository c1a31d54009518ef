package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class PairAuthCredential extends AbstractSimpleAuthCredential {
    private String token;
    private String extraData;


    /**
     * construct PairAuthCredential
     *
     * @param token     token
     * @param extraData extraData
     */
    public PairAuthCredential(String token, String extraData) {
        // Defaults to persistent.
        this(token, extraData, true);
    }

    /**
     * construct PairAuthCredential
     *
     * @param token      token
     * @param extraData  extraData
     * @param persistent persistent
     */
    public PairAuthCredential(String token, String extraData, boolean persistent) {
        this.token = token;
        this.extraData = extraData;
        this.persistent = persistent;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 17; token and extraData are passed through unchanged, nulls included.
        builder.setProvider(17);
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
        builder.setProvider(17);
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
        // Must equal the provider set in both fillRequest overloads.
        return 17;
    }
}
