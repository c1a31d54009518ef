/*
 * Pairs a FieldType with a Java value that native code turns into a stored value. Each typed
 * constructor throws IllegalArgumentException when the FieldType does not match the Java type,
 * while the Object constructor accepts any pairing and only converts a Date to epoch milliseconds.
 * getHandle builds a new native value from the type code and the stored object, and
 * encryptedObject hands the same pair, plus region, zone handle, type and field names, to native
 * encryption and returns its String.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

class DataValue {
    private final FieldType type;
    /**
     * Holds the value as given, except that Dates are stored as their getTime() milliseconds, so
     * native code never receives a Date object.
     */
    private final Object object;
    /**
     * No type check here: a boxed Long passed with OBJECT_FIELD_TYPE_INT is accepted, because a
     * boxed argument selects this Object overload before any primitive one that needs unboxing.
     */
    public DataValue(FieldType type, Object object) {
        this.type = type;
        // A Date passed as Object becomes milliseconds, the same form the Date constructor stores.
        if(object instanceof Date) {
            this.object = ((Date)object).getTime();
        } else {
            this.object = object;
        }
    }

    public DataValue(FieldType type, boolean bool) {
        if(type != FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is boolean.");
        }
        this.type = type;
        this.object = bool;
    }

    public DataValue(FieldType type, byte b) {
        if(type != FieldType.OBJECT_FIELD_TYPE_BYTE) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is byte.");
        }
        this.type = type;
        this.object = b;
    }

    public DataValue(FieldType type, short s) {
        if(type != FieldType.OBJECT_FIELD_TYPE_SHORT) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is short.");
        }
        this.type = type;
        this.object = s;
    }

    public DataValue(FieldType type, int i) {
        if(type != FieldType.OBJECT_FIELD_TYPE_INT) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is int.");
        }
        this.type = type;
        this.object = i;
    }

    public DataValue(FieldType type, long l) {
        if(type != FieldType.OBJECT_FIELD_TYPE_LONG) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is long.");
        }
        this.type = type;
        this.object = l;
    }

    public DataValue(FieldType type, float f) {
        if(type != FieldType.OBJECT_FIELD_TYPE_FLOAT) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is float.");
        }
        this.type = type;
        this.object = f;
    }

    public DataValue(FieldType type, double d) {
        if(type != FieldType.OBJECT_FIELD_TYPE_DOUBLE) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is double.");
        }
        this.type = type;
        this.object = d;
    }

    public DataValue(FieldType type, byte[] bytes) {
        if(type != FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is byte array.");
        }
        this.type = type;
        this.object = bytes;
    }

    public DataValue(FieldType type, String str) {
        if(type != FieldType.OBJECT_FIELD_TYPE_STRING) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is String.");
        }
        this.type = type;
        this.object = str;
    }

    public DataValue(FieldType type, Date date) {
        if(type != FieldType.OBJECT_FIELD_TYPE_DATE) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is Date.");
        }
        this.type = type;
        // date.getTime() throws NullPointerException for a null Date.
        this.object = date.getTime();
    }

    public DataValue(FieldType type, Text text) {
        if(type != FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("Field type does not match field value, field type is " + type
                    + " value type is Text.");
        }
        this.type = type;
        this.object = text;
    }

    private static native long nativeCreate(final int type, final Object object);

    private static native String nativeEncryptedObject(final String regionName, final long zoneHandle,
                                                       final String objectTypeName, final String fieldName,
                                                       final int type, final Object object);

    /**
     * Passes the raw stored object, so a Date value arrives as milliseconds.
     */
    public String encryptedObject(final String regionName, final long zoneHandle, String objectTypeName,
                                  String fieldName) {
        return nativeEncryptedObject(regionName, zoneHandle, objectTypeName, fieldName, type.getCode(), object);
    }

    /**
     * Creates a fresh native value on every call, so FieldInfo.setDefaultValue gets a new handle
     * each time.
     */
    public long getHandle() {
        return nativeCreate(type.getCode(), object);
    }
}
