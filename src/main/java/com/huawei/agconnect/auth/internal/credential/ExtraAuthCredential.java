package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * to give values for requied
 */
public class ExtraAuthCredential extends AbstractSimpleAuthCredential {

    private String token;
    private String extraData;

    /**
     * construct ExtraAuthCredential
     *
     * @param token     token
     * @param extraData extraData
     */

    public ExtraAuthCredential(String token, String extraData){
        // Defaults to persistent.
        this(token,extraData,true);
    }
    public ExtraAuthCredential(String token, String extraData, boolean persistent) {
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
        // Provider 4; extraData is forwarded as given.
        builder.setProvider(4);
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
        builder.setProvider(4);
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
        // Keep equal to the provider set in fillRequest.
        return 4;
    }
}
