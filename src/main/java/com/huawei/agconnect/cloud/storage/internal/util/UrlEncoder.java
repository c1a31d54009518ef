/*
 * Normalizes storage object paths into a URL-safe form. It collapses redundant slashes,
 * percent-encodes the text only if it is not already encoded, and keeps slashes literal. isEncoded
 * decides whether encoding is needed, using an allowed set that includes '/'. decodeSlashes turns
 * encoded slashes back into '/'.
 */
package com.huawei.agconnect.cloud.storage.internal.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.BitSet;
import java.util.regex.Pattern;

public final class UrlEncoder {
    private static final Pattern ENCODED_SLASH_PATTERN = Pattern.compile("(%2F)+");

    /**
     * Indexed by char value; any character not set, including every non-ASCII one, marks the
     * string as needing encoding.
     */
    private static BitSet unreservedChars = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; ++i) {
            unreservedChars.set(i);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            unreservedChars.set(i);
        }
        for (int i = '0'; i <= '9'; ++i) {
            unreservedChars.set(i);
        }
        unreservedChars.set('+');
        unreservedChars.set('-');
        unreservedChars.set('_');
        unreservedChars.set('.');
        unreservedChars.set('*');
        unreservedChars.set('/');
    }

    private static boolean isHexDigit(char digit) {
        return (digit >= '0' && digit <= '9') || (digit >= 'A' && digit <= 'F');
    }

    // True when every character is unreserved or part of a "%XX" escape with uppercase hex digits.
    public static boolean isEncoded(String input) {
        boolean needsEncode = false;
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (!unreservedChars.get(c)) {
                // A '%' needs two following characters: "ab%2" ends early and counts as unencoded,
                // as does lowercase "%2f".
                if (c == '%' && ((i + 2) < input.length())) {
                    char digit1 = input.charAt(i + 1);
                    char digit2 = input.charAt(i + 2);
                    if (!isHexDigit(digit1) || !isHexDigit(digit2)) {
                        needsEncode = true;
                        break;
                    }
                } else {
                    needsEncode = true;
                    break;
                }
            }
        }
        return !needsEncode;
    }

    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // Example: "/a//b/" splits to ["", "a", "", "b", ""], rejoins as "a/b", then gets its
        // trailing slash back as "a/b/". A path of only slashes returns "".
        if (path.startsWith("/") || path.contains("//")) {
            String[] parts = path.split("/", -1);
            StringBuilder fixed = new StringBuilder();
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    if (fixed.length() > 0) {
                        fixed.append("/");
                    }
                    fixed.append(part);
                }
            }
            if (fixed.length() == 0) {
                return "";
            }

            if (path.endsWith("/") && (path.length() != 1)) {
                fixed.append("/");
            }
            path = fixed.toString();
        }

        if (!isEncoded(path)) {
            // Uri.encode also escapes '/' as %2F, which the next step undoes: "a b/c" becomes
            // "a%20b%2Fc" and then "a%20b/c".
            path = Uri.encode(path);
        }

        // A run such as "%2F%2F" collapses to a single '/', even in input that was already
        // encoded.
        path = ENCODED_SLASH_PATTERN.matcher(path).replaceAll("/");
        return path;
    }

    public static String decodeSlashes(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only uppercase %2F is replaced; "%2f" and other escapes stay as they are.
        return path.replace("%2F", "/");

    }
}
