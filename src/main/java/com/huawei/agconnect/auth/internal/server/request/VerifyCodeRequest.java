package com.huawei.agconnect.auth.internal.server.request;

/**
 * Asks the server to send a verify code to an email address or a phone number.
 */
public class VerifyCodeRequest extends AuthBaseRequest {
    public VerifyCodeRequest() {
        super("verify-code");
    }

    /**
     * A null value removes the field; int fields such as action are sent once their setter is
     * called.
     */
    public void setEmail(String email) {
        put("email", email);
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public void setAction(int action) {
        put("action", action);
    }

    public void setLang(String lang) {
        put("lang", lang);
    }

    public void setSendInterval(int sendInterval) {
        put("sendInterval", sendInterval);
    }
}
