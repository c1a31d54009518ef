/*
 * Turns a country code, phone number, password and verification code into a provider-11
 * credential. The token is the number formatted by PhoneNumberFormatter. The extra data is a JSON
 * object holding the password and verifyCode, and both fillRequest overloads fill it the same way.
 */
package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;
import com.huawei.agconnect.auth.internal.util.PhoneNumberFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to give value for requied
 */
public class PhoneAuthCredential extends AbstractAuthCredential {

    private static final String TAG = "PhoneAuthCredential";

    private String countryCode;
    private String phoneNumber;

    public PhoneAuthCredential(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public void fillRequest(SignInRequestBuilder builder) {
        builder.setProvider(11);
        builder.setToken(getToken());
        builder.setExtraData(buildExtraData());
    }

    @Override
    public void fillRequest(AuthRequest builder) {
        builder.setProvider(11);
        builder.setToken(getToken());
        builder.setExtraData(buildExtraData());
    }

    /**
     * If a put throws, the error is only logged and the JSON built so far is returned, so the
     * request may lack verifyCode or both fields.
     */
    private String buildExtraData() {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("password", password);
            extraData.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException when generateExtraData.");
        }
        return extraData.toString();
    }

    /**
     * The token is formatted again on each call from the stored fields rather than cached.
     */
    public String getToken() {
        return PhoneNumberFormatter.formatPhoneNumber(countryCode, phoneNumber);
    }

    @Override
    public int getProvider() {
        return 11;
    }
}
