package com.huawei.agconnect.auth.internal.server.request;

/**
 * Sets a new password of an account with a verify code; type 12 is an email, 11 a phone.
 */
public class ResetPasswordRequest extends AuthBaseRequest {
    public ResetPasswordRequest(String account, String verifyCode, String newPassword, int type) {
        super("password-reset");
        // A phone account must be in the AuthHelper.formatPhone form used at sign-up, or it names
        // another account.
        put("account", account);
        put("verifyCode", verifyCode);
        put("newPassword", newPassword);
        put("type", type);
    }
}
