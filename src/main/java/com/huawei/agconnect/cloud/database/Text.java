package com.huawei.agconnect.cloud.database;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A long text value; unlike String fields, Text fields are not limited to 200 characters.
 */
public final class Text {
    private final String value;

    /**
     * Creates a Text holding the given string.
     *
     * @param value the text
     */
    public Text(String value) {
        this.value = value;
    }

    /**
     * Gets the text.
     *
     * @return the text, may be null
     */
    public String get() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Two Text values holding null are equal, and a Text never equals a plain String.
        return other instanceof Text && Objects.equals(value, ((Text) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @NonNull
    @Override
    public String toString() {
        // Gives "null" for a null value, so the NonNull contract holds.
        return String.valueOf(value);
    }
}
