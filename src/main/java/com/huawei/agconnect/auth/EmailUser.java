package com.huawei.agconnect.auth;

import android.text.TextUtils;

/**
 * An email user to create, with its password and the verify code sent to the address.
 */
public class EmailUser {
    /**
     * Only the Builder sets these, and there are no setters.
     */
    private String email;
    private String password;
    private String verifyCode;

    /**
     * The constructor is reached only through build(), which checks nothing, so an incomplete user
     * is caught only by verifyEmailUser.
     */
    private EmailUser(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    /**
     * Checks the fields; the email and the verify code are required, the password only when asked.
     *
     * @param needPassword whether the password is required
     * @return 0 when valid, else the AGCAuthException code
     */
    public int verifyEmailUser(boolean needPassword) {
        // The check order decides which code is reported when several fields are missing: email,
        // then password, then verify code. isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(email)) {
            return AGCAuthException.EMAIL_EMPTY;
        }
        if (needPassword && TextUtils.isEmpty(password)) {
            return AGCAuthException.PASSWORD_EMPTY;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            return AGCAuthException.EMAIL_VERIFY_CODE_EMPTY;
        }
        // 0 means valid, and no failure code uses it.
        return 0;
    }

    /**
     * Builds an EmailUser.
     */
    public static class Builder {
        private String email;
        private String password;
        private String verifyCode;

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public EmailUser build() {
            return new EmailUser(email, password, verifyCode);
        }
    }
}
