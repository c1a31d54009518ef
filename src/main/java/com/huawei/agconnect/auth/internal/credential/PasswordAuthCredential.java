package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to give values for requied
 */
public class PasswordAuthCredential extends AbstractAuthCredential {

    /**
     * Log tag shared by this class's error messages.
     */
    private static final String TAG = "PasswordAuthCredential";

    private String token;

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        // Provider 12 must match getProvider; both overloads fill the builder identically.
        builder.setProvider(12);
        builder.setToken(token);
        builder.setExtraData(buildExtraData());
    }

    /**
     * to give AuthRequest values for requied
     *
     * @param builder builder
     */
    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(12);
        builder.setToken(token);
        builder.setExtraData(buildExtraData());
    }


    /**
     * construct PasswordAuthCredential with params
     *
     * @param token      token
     * @param password   password
     * @param verifyCode verifyCode
     */
    public PasswordAuthCredential(String token, String password, String verifyCode) {
        this.token = token;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    /**
     * Sends the password and verify code as JSON; a null value leaves its key out, so either may
     * be absent.
     */
    private String buildExtraData() {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("password", password);
            extraData.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            // Failure is logged without the values, and the partial JSON is still returned.
            Log.e(TAG, "JSONException when generateExtraData.");
        }
        return extraData.toString();
    }

    public String getToken() {
        return token;
    }

    /**
     * get provider
     *
     * @return provider
     */
    @Override
    public int getProvider() {
        return 12;
    }
}
