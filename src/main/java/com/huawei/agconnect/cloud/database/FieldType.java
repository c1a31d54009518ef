/*
 * Maps field types to integer codes passed to native code and resolves wrapper-class and
 * object-array class names to those types. Lookups by code or by class name fall back to
 * OBJECT_FIELD_TYPE_INVALID instead of returning null.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段类型
 */
enum FieldType {
    /**
     * Code -1 marks a relation entry rather than a stored field; SnapshotCondition checks for this
     * constant to skip its value.
     */
    OBJECT_FIELD_TYPE_RELATE(-1),
    OBJECT_FIELD_TYPE_INVALID(0),
    OBJECT_FIELD_TYPE_BOOLEAN(1),
    OBJECT_FIELD_TYPE_BYTE(2),
    OBJECT_FIELD_TYPE_SHORT(3),
    OBJECT_FIELD_TYPE_INT(4),
    OBJECT_FIELD_TYPE_LONG(5),
    OBJECT_FIELD_TYPE_FLOAT(6),
    OBJECT_FIELD_TYPE_DOUBLE(7),
    OBJECT_FIELD_TYPE_BYTE_ARRAY(8),
    OBJECT_FIELD_TYPE_STRING(9),
    OBJECT_FIELD_TYPE_DATE(10),
    OBJECT_FIELD_TYPE_TEXT(11);


    /**
     * Keyed by the class names of numeric wrappers only; Boolean, String and any other name
     * resolve to OBJECT_FIELD_TYPE_INVALID here.
     */
    private static final Map<String, FieldType> boxedTypesByName = new HashMap<String, FieldType>();

    /**
     * Keys use the binary array name form that Class.getName() returns for arrays, e.g.
     * Integer[].class.getName() gives "[Ljava.lang.Integer;".
     */
    private static final Map<String, FieldType> arrayTypesByName = new HashMap<String, FieldType>();

    static {
        boxedTypesByName.put("java.lang.Integer", OBJECT_FIELD_TYPE_INT);
        boxedTypesByName.put("java.lang.Long", OBJECT_FIELD_TYPE_LONG);
        boxedTypesByName.put("java.lang.Float", OBJECT_FIELD_TYPE_FLOAT);
        boxedTypesByName.put("java.lang.Double", OBJECT_FIELD_TYPE_DOUBLE);
        boxedTypesByName.put("java.lang.Short", OBJECT_FIELD_TYPE_SHORT);
        boxedTypesByName.put("java.lang.Byte", OBJECT_FIELD_TYPE_BYTE);
        arrayTypesByName.put("[Ljava.lang.Integer;", OBJECT_FIELD_TYPE_INT);
        arrayTypesByName.put("[Ljava.lang.Long;", OBJECT_FIELD_TYPE_LONG);
        arrayTypesByName.put("[Ljava.lang.Float;", OBJECT_FIELD_TYPE_FLOAT);
        arrayTypesByName.put("[Ljava.lang.Double;", OBJECT_FIELD_TYPE_DOUBLE);
        arrayTypesByName.put("[Ljava.lang.Short;", OBJECT_FIELD_TYPE_SHORT);
        arrayTypesByName.put("[Ljava.lang.Byte;", OBJECT_FIELD_TYPE_BYTE);
        arrayTypesByName.put("[Ljava.lang.String;", OBJECT_FIELD_TYPE_STRING);
        arrayTypesByName.put("[Ljava.util.Date;", OBJECT_FIELD_TYPE_DATE);
        arrayTypesByName.put("[Lcom.huawei.agconnect.cloud.database.Text;", OBJECT_FIELD_TYPE_TEXT);
    }
    private final int code;

    FieldType(int code) {
        this.code = code;
    }

    /**
     * Linear scan over all constants; an unknown code such as 42 yields OBJECT_FIELD_TYPE_INVALID.
     */
    public static FieldType fromCode(int code) {
        for (FieldType fieldType : values()) {
            if (fieldType.code == code) {
                return fieldType;
            }
        }
        return OBJECT_FIELD_TYPE_INVALID;
    }

    public static boolean isArrayClassName(String name) {
        return arrayTypesByName.containsKey(name);
    }

    public static FieldType fromBoxedClassName(String name) {
        // Membership is checked first, so an unknown name returns OBJECT_FIELD_TYPE_INVALID rather
        // than the null that Map.get would give.
        if (!isBoxedClassName(name)) {
            return OBJECT_FIELD_TYPE_INVALID;
        }
        return boxedTypesByName.get(name);
    }

    public static FieldType fromArrayClassName(String name) {
        if (!isArrayClassName(name)) {
            return OBJECT_FIELD_TYPE_INVALID;
        }
        return arrayTypesByName.get(name);
    }

    public static boolean isBoxedClassName(String name) {
        return boxedTypesByName.containsKey(name);
    }

    public int getCode() {
        return this.code;
    }
}
