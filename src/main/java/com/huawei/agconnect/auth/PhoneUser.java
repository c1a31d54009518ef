package com.huawei.agconnect.auth;

import android.text.TextUtils;

import com.huawei.agconnect.auth.internal.util.AuthHelper;

/**
 * A phone user to create, with its password and the verify code sent to the number.
 */
public class PhoneUser {
    /**
     * The parts are exposed only joined, through getPhone.
     */
    private String countryCode;
    private String phoneNumber;
    private String password;
    private String verifyCode;

    /**
     * The constructor is reached only through build(), which checks nothing, so an incomplete user
     * is caught only by verifyPhoneUser.
     */
    private PhoneUser(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    /**
     * Returns the full number in the form the verify code and the sign-in use.
     *
     * @return the formatted phone number
     */
    public String getPhone() {
        // The country code is never checked, and it is passed to formatPhone as given, null
        // included.
        return AuthHelper.formatPhone(countryCode, phoneNumber);
    }

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    /**
     * Checks the fields; the number and the verify code are required, the password only when asked.
     *
     * @param needPassword whether the password is required
     * @return 0 when valid, else the AGCAuthException code
     */
    public int verifyPhoneUser(boolean needPassword) {
        // Only the number is required, not the country code. Checks run in order: number, then
        // password, then verify code, with null and "" treated alike.
        if (TextUtils.isEmpty(phoneNumber)) {
            return AGCAuthException.PHONE_EMPTY;
        }
        if (needPassword && TextUtils.isEmpty(password)) {
            return AGCAuthException.PASSWORD_EMPTY;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            return AGCAuthException.PHONE_VERIFY_CODE_EMPTY;
        }
        // 0 means valid, and no failure code uses it.
        return 0;
    }

    /**
     * Builds a PhoneUser.
     */
    public static class Builder {
        private String countryCode;
        private String phoneNumber;
        private String password;
        private String verifyCode;

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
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

        public PhoneUser build() {
            return new PhoneUser(countryCode, phoneNumber, password, verifyCode);
        }
    }
}
