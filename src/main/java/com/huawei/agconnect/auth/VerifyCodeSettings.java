package com.huawei.agconnect.auth;

import java.util.Locale;

/**
 * How a verify code is sent: what it is for, the language of the message and the send interval.
 */
public class VerifyCodeSettings {
    /**
     * The code is for signing up or signing in.
     */
    public static final int ACTION_REGISTER_LOGIN = 1001;

    /**
     * The code is for resetting the password.
     */
    public static final int ACTION_RESET_PASSWORD = 1002;

    private final int action;
    private final String lang;
    /**
     * 0 asks for the server's default interval.
     */
    private final int sendInterval;

    private VerifyCodeSettings(int action, String lang, int sendInterval) {
        this.action = action;
        this.lang = lang;
        this.sendInterval = sendInterval;
    }

    public int getAction() {
        return action;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Returns the interval in seconds between two codes, or 0 for the server's default.
     *
     * @return the send interval
     */
    public int getSendInterval() {
        return sendInterval;
    }

    /**
     * Hears the outcome of a verify code request.
     */
    public interface OnVerifyCodeCallBack {
        /**
         * Called when the code was sent.
         *
         * @param shortestInterval seconds before the next code may be sent
         * @param validityPeriod seconds the code is valid
         */
        void onVerifySuccess(long shortestInterval, long validityPeriod);

        /**
         * Called when the code could not be sent.
         *
         * @param e the failure
         */
        void onVerifyFailure(Exception e);
    }

    /**
     * Builds VerifyCodeSettings.
     */
    public static class Builder {
        /**
         * The action defaults to sign-up or sign-in. The locale is the default at the time the
         * Builder is created, not at build().
         */
        private int action = ACTION_REGISTER_LOGIN;
        private Locale locale = Locale.getDefault();
        private int sendInterval;

        public Builder action(int action) {
            this.action = action;
            return this;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder sendInterval(int sendInterval) {
            this.sendInterval = sendInterval;
            return this;
        }

        public VerifyCodeSettings build() {
            // A null locale gives a null language. Otherwise it becomes a language tag, so
            // Locale.US gives "en-US". The action is not checked against the two constants.
            return new VerifyCodeSettings(action, locale == null ? null : locale.toLanguageTag(), sendInterval);
        }
    }
}
