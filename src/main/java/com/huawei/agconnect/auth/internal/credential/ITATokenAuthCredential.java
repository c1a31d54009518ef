package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * invoke the iTAToken  to get requied value
 */
public class ITATokenAuthCredential extends AbstractSimpleAuthCredential {
    private static final String TAG = "ITATokenAuthCredential";
    private String token;

    /**
     * construct ITATokenAuthCredential with string token
     *
     * @param token string token
     */
    public ITATokenAuthCredential(String token) {
        this(token, true);
    }

    /**
     * construct ITATokenAuthCredential with string token and persistent
     *
     * @param token      string token
     * @param persistent is persistent?
     */
    public ITATokenAuthCredential(String token, boolean persistent) {
        // The prefix is applied once at construction, e.g. "abc" becomes "iTATokenabc"; a null
        // token yields "iTATokennull".
        this.token = "iTAToken" + token;
        this.persistent = persistent;
    }


    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 11 is shared with phone sign-in; the "iTAToken" prefix on the token separates
        // the two.
        builder.setProvider(11);
        builder.setToken(this.token);
        builder.setExtraData(buildExtraData());
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(11);
        builder.setToken(this.token);
        builder.setExtraData(buildExtraData());
    }

    private String buildExtraData() {
        JSONObject extraData = new JSONObject();
        // Read from the global AGConnect options at every fill, so the instance must be set up
        // before this runs.
        String appId = AGConnectInstance.getInstance().getOptions().getString("client/app_id");
        try {
            extraData.put("appId", appId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException when generateExtraData.");
        }
        return extraData.toString();
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 11;
    }
}
