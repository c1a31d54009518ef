/*
 * Static argument checks and helpers shared by the query conditions: null, string length and
 * NUL-character checks, mapping of reflected class names to FieldType, a 32-bit difference of two
 * longs, and making a reflected field accessible under a privileged action.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.PrivilegedAction;

class Preconditions {
    /**
     * Returns its argument so the check can be used inline.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void checkStringLength(String content) {
        // At most 200 characters are allowed: 200 passes, 201 throws; a null content throws
        // NullPointerException.
        if (content.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
    }

    public static void checkNoNullChar(String content) {
        if (content.contains("\0")) {
            throw new IllegalArgumentException(
                "The string contains illegal character"
                    + ", use the ByteArray type if you intend to send raw bytes.");
        }
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static FieldType fromClassName(String className) {
        // Keys are Class.toString forms, "class " plus the binary name, so "class [B" is byte[];
        // primitives such as int print as "int", and any unlisted or parameterized type falls to
        // INVALID.
        switch (className) {
            case "class java.lang.Long":
                return FieldType.OBJECT_FIELD_TYPE_LONG;
            case "class java.lang.Integer":
                return FieldType.OBJECT_FIELD_TYPE_INT;
            case "class java.lang.Short":
                return FieldType.OBJECT_FIELD_TYPE_SHORT;
            case "class java.lang.String":
                return FieldType.OBJECT_FIELD_TYPE_STRING;
            case "class java.lang.Float":
                return FieldType.OBJECT_FIELD_TYPE_FLOAT;
            case "class java.lang.Double":
                return FieldType.OBJECT_FIELD_TYPE_DOUBLE;
            case "class java.util.Date":
                return FieldType.OBJECT_FIELD_TYPE_DATE;
            case "class java.lang.Byte":
                return FieldType.OBJECT_FIELD_TYPE_BYTE;
            case "class java.lang.Boolean":
                return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
            case "class com.huawei.agconnect.cloud.database.Text":
                return FieldType.OBJECT_FIELD_TYPE_TEXT;
            case "class [B":
                return FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY;
            default:
                return FieldType.OBJECT_FIELD_TYPE_INVALID;
        }
    }

    public static int diffAsInt(long left, long right) {
        BigInteger newLeft = BigInteger.valueOf(left);
        BigInteger newRight = BigInteger.valueOf(right);
        // intValue keeps only the low 32 bits of the exact difference: 5 and 3 give 2, while
        // 4294967297 and 0 give 1.
        return newLeft.subtract(newRight).intValue();
    }

    public static void makeAccessible(Field field) {
        // doPrivileged runs FieldAccessAction.run, which calls setAccessible(true) and returns the
        // same Field.
        AccessController.doPrivileged(new FieldAccessAction(field));
    }

    public static class FieldAccessAction implements PrivilegedAction<Object> {
        private final Field field;

        public FieldAccessAction(Field field) {
            this.field = field;
        }

        public Field getAccessibleField() {
            field.setAccessible(true);
            return field;
        }

        @Override
        public Object run() {
            return getAccessibleField();
        }
    }
}
