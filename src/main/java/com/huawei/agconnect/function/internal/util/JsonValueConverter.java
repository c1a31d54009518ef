package com.huawei.agconnect.function.internal.util;

import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reads a function's JSON result as an object of the caller's type.
 */
public final class JsonValueConverter {
    private JsonValueConverter() {
    }

    /**
     * Reads the JSON text as the given type; empty text gives null.
     *
     * @throws JSONException when the text is not JSON of the type's form
     * @throws IllegalAccessException when a field of the type cannot be set
     * @throws InstantiationException when the type has no usable no-argument constructor
     */
    public static <T> T convert(String value, Class<T> clazz)
            throws JSONException, IllegalAccessException, InstantiationException {
        // Checked first because JSONTokener throws on empty text; null and "" both give null.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // The text is parsed as any JSON value, so a quoted string or a number works as well as an
        // object.
        return JsonBodyAdapterFactory.fromJson(new JSONTokener(value).nextValue(), clazz);
    }
}
