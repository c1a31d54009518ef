package com.huawei.agconnect.function;

/**
 * The value a function returned.
 */
public interface FunctionResult {
    /**
     * Returns the value read as the given type: String gives the text, any other type is read from its JSON.
     *
     * @param clazz the type to read
     * @param <T> the type to read
     * @return the value, or null when the text is not JSON of that form
     */
    <T> T getValue(Class<T> clazz);

    /**
     * Returns the value as the text the server sent.
     */
    String getValue();
}
