/*
 * Static guard methods that throw when an argument is null, empty or false, so callers can check
 * input in one line; valid input passes silently.
 */
package com.huawei.agconnect.cloud.storage.internal.check;

import java.util.Collection;

public final class Preconditions {

    public static void requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object obj, String error) {
        if (obj == null) {
            throw new NullPointerException(error);
        }
    }

    /**
     * An empty string gets the same NullPointerException as null, carrying the given message.
     */
    public static void checkNotEmpty(String value, String error) {
        if (value == null || value.isEmpty()) {
            throw new NullPointerException(error);
        }
    }

    /**
     * Unlike the string check, a null or empty collection raises IllegalArgumentException.
     */
    public static void checkNotEmptyCollection(Collection<?> reference, String error) {
        if (reference == null || reference.isEmpty()) {
            throw new IllegalArgumentException(error);
        }
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) throw new IllegalArgumentException(errorMessage);
    }
}
