package com.huawei.agconnect.auth.internal.util;

/**
 * Phone formatting for the credentials; the same format as AuthHelper.formatPhone.
 */
public class PhoneNumberFormatter {
    private PhoneNumberFormatter() {
    }

    /**
     * Formats a phone number as AuthHelper.formatPhone does.
     *
     * @param countryCode the country code
     * @param phoneNumber the phone number
     * @return the formatted number
     */
    public static String formatPhoneNumber(String countryCode, String phoneNumber) {
        // Delegates so credentials and AuthHelper callers always produce the same string; change
        // the format only in AuthHelper.
        return AuthHelper.formatPhone(countryCode, phoneNumber);
    }
}
