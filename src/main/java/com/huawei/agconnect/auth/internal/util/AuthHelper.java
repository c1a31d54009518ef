package com.huawei.agconnect.auth.internal.util;

import android.text.TextUtils;

import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.api.AuthApi;

/**
 * Finds provider plug-ins and formats phone numbers.
 */
public class AuthHelper {
    private AuthHelper() {
    }

    /**
     * Returns the registered plug-in that serves the provider, or null.
     *
     * @param provider the provider id
     * @return the plug-in or null
     */
    public static AuthApi getAuthApi(int provider) {
        AGConnectApi api = AGConnectApi.getInstance();
        // Components are scanned in the order getComponents gives; if two plug-ins serve one
        // provider, the first wins.
        for (String name : api.getComponents(AuthApi.class)) {
            AuthApi authApi = api.getObject(AuthApi.class, name);
            if (authApi != null && authApi.providerId() == provider) {
                return authApi;
            }
        }
        return null;
    }

    /**
     * Formats a number as "+country-number", dropping a leading "+" or "00" of the country code, so
     * that sign-up, sign-in, verify codes and reset all name the same account.
     *
     * @param countryCode the country code
     * @param phoneNumber the phone number
     * @return the formatted number, or the number alone when the country code is empty
     */
    public static String formatPhone(String countryCode, String phoneNumber) {
        // A null or empty country code returns the number unchanged, without a "+".
        if (TextUtils.isEmpty(countryCode)) {
            return phoneNumber;
        }
        // Only the country code is trimmed. " 0033" and "612345678" give "+33-612345678"; "+33"
        // gives the same.
        String code = countryCode.trim();
        if (code.startsWith("+")) {
            code = code.substring(1);
        } else if (code.startsWith("00")) {
            code = code.substring(2);
        }
        return "+" + code + "-" + phoneNumber;
    }
}
