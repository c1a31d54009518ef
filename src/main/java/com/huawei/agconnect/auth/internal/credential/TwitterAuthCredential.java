package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.TwitterAuthParam;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * invoke the TwitterAuthCredential to get requied value
 */
public class TwitterAuthCredential extends AbstractSimpleAuthCredential {
    private String tokenType;

    private TwitterAuthParam authParam;
    private String authCode;
    private boolean useAuthParam;

    /**
     * construct TwitterAuthCredential with authParam and persistent
     *
     * @param authParam  TwitterAuthParam
     * @param persistent Is it persisted?
     */
    public TwitterAuthCredential(TwitterAuthParam authParam, boolean persistent) {
        // This constructor fixes the token type to "TwitterV2" and sends the auth parameters as
        // JSON extra data.
        this.tokenType = "TwitterV2";
        this.authParam = authParam;
        this.persistent = persistent;
        this.useAuthParam = true;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        builder.setProvider(3);
        builder.setToken(tokenType);
        // With useAuthParam false, the raw authCode is sent as extra data instead of JSON.
        builder.setExtraData(useAuthParam ? buildExtraData() : authCode);
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 3;
    }

    /**
     * construct TwitterAuthCredential with tokenType and authCode
     *
     * @param tokenType String tokenType
     * @param authCode  String authCode
     */
    public TwitterAuthCredential(String tokenType, String authCode) {
        this(tokenType, authCode, true);
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(3);
        builder.setToken(tokenType);
        builder.setExtraData(useAuthParam ? buildExtraData() : authCode);
    }

    /**
     * construct TwitterAuthCredential with tokenType and authCode and persistent
     *
     * @param tokenType  String tokenType
     * @param authCode   String authCode
     * @param persistent Is it persisted?
     */
    public TwitterAuthCredential(String tokenType, String authCode, boolean persistent) {
        // useAuthParam stays false here, so authParam is null and buildExtraData must not be
        // reached on this path.
        this.tokenType = tokenType;
        this.authCode = authCode;
        this.persistent = persistent;
    }

    /**
     * Builds JSON from the four OAuth fields; key order in the output is not fixed because a
     * HashMap is used.
     */
    private String buildExtraData() {
        Map<String, String> map = new HashMap<>();
        map.put("code", authParam.getAuthCode());
        map.put("client_id", authParam.getClientId());
        map.put("code_verifier", authParam.getCodeVerifier());
        map.put("redirect_uri", authParam.getRedirectUrl());
        return new JSONObject(map).toString();
    }
}
