/*
 * Array helpers that accept null: an emptiness test, and shallow copies that turn null into an
 * empty array.
 */
package com.huawei.agconnect.cloud.storage.core.net.util;

import java.security.cert.X509Certificate;

public class ArrayUtils {

    public static boolean isEmpty(String[] value) {
        return value == null || value.length == 0;
    }

    public static X509Certificate[] copyCertificates(X509Certificate[] certificates) {
        if (certificates == null) {
            return new X509Certificate[0];
        }
        // clone() copies the array only; the copy shares its certificate and string objects with
        // the original.
        return certificates.clone();
    }

    public static String[] copyStrings(String[] strs) {
        if (strs == null) {
            return new String[0];
        }
        return strs.clone();
    }
}
