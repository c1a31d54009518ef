package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to give AlipayAuthRequest values for requied
 */
public class AlipayAuthCredential extends AbstractSimpleAuthCredential {
    private String authCode;

    /**
     * construct AlipayAuthCredential with string authCode
     *
     * @param authCode string authCode
     */
    public AlipayAuthCredential(String authCode) {
        // Defaults to persistent; use the two-argument constructor to opt out.
        this(authCode, true);
    }

    /**
     * construct AlipayAuthCredential with string authCode and persistent
     *
     * @param authCode   string authCode
     * @param persistent is persistent?
     */
    public AlipayAuthCredential(String authCode, boolean persistent) {
        this.authCode = authCode;
        this.persistent = persistent;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Both fillRequest overloads must send the same provider as getProvider, 18; keep all
        // three in step.
        builder.setProvider(18);
        // The token is the fixed literal "alipay" here; the auth code travels only inside the
        // extra data.
        builder.setToken("alipay");
        builder.setExtraData(buildExtraData());
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(18);
        builder.setToken("alipay");
        builder.setExtraData(buildExtraData());
    }

    /**
     * Serializes the auth code as {"authCode": ...}; a null auth code leaves the key out.
     */
    private String buildExtraData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authCode", authCode);
        } catch (JSONException e) {
            // A JSON error is only logged, so the request still goes out with whatever keys were
            // added.
            Log.e("AlipayAuthCredential", "JSONException when generateExtraData.");
        }
        return jsonObject.toString();
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 18;
    }
}
