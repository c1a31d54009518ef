package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * CloudDBZoneObject is the base class of any class intended to be serialized to or deserialized from
 * a database in cloud. Each entity of such kind corresponds with one table in cloud.
 *
 * <p>All fields declared by a derived class are mapped to the corresponding data types in the
 * database entity.
 */
public abstract class CloudDBZoneObject {
    private static final String TAG = CloudDBZoneObject.class.getSimpleName();
    private static final int MAX_OBJECT_SIZE = 1024 * 1024 * 2;
    private final String entityName;
    private final String packageName;

    long mVersion;
    private long mObjectSize;

    /**
     * Constructor of a CloudDBZoneObject entity.
     *
     * @param clazz definition class of the expected CloudDBZoneObject
     */
    public CloudDBZoneObject(Class<? extends CloudDBZoneObject> clazz) {
        this.entityName = CloudDBAnnotationUtil.getObjectTypeName(clazz);
        this.packageName = clazz.getCanonicalName();
        // The version starts at 0 until setObjectVersion is called; generateDataMap writes it into
        // the row.
        this.mVersion = 0;
    }

    /**
     * Writes the nine fixed column names into startIndex + 1 through startIndex + 9, so nameTable
     * needs at least startIndex + 10 entries.
     */
    private void addDefaultFieldNames(int startIndex, String[] nameTable) {
        nameTable[startIndex + 1] = "naturalbase_version";
        nameTable[startIndex + 2] = "naturalbase_changedfieldsbitmap";
        nameTable[startIndex + 3] = "naturalbase_syncstatus";
        nameTable[startIndex + 4] = "naturalbase_deleted";
        nameTable[startIndex + 5] = "naturalbase_operationtype";
        nameTable[startIndex + 6] = "naturalbase_accesstime";
        nameTable[startIndex + 7] = "naturalbase_operationtime";
        nameTable[startIndex + 8] = "naturalbase_creator";
        nameTable[startIndex + 9] = "naturalbase_lastmodifier";
    }

    private void assignObjectData(
            int key, Type genericType, Object fieldValue, ObjectData objectData) {
        // The column type comes from the declared generic type, not the runtime class of the
        // value.
        FieldType fieldType = QueryUtils.fromClassName(genericType.toString());
        // A null value is stored as a null with the invalid type code whatever the declared type,
        // and adds nothing to the object size.
        if (fieldValue == null) {
            objectData.putNull(key, FieldType.OBJECT_FIELD_TYPE_INVALID.getCode());
            return;
        }
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                putBooleanToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                putByteToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                putShortToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_INT:
                putIntegerToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_LONG:
                putLongToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                putFloatToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                putDoubleToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                putBlobToObjectData(key, fieldValue, genericType, objectData);
                break;
            case OBJECT_FIELD_TYPE_STRING:
                putStringToObjectData(key, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                // A value declared as Text but of another runtime class is silently left unset.
                if (fieldValue instanceof Text) {
                    putTextToObjectData(key, (Text) fieldValue, objectData);
                }
                break;
            case OBJECT_FIELD_TYPE_DATE:
                putDateToObjectData(key, fieldValue, objectData);
                break;
            // Declared types with no mapping are skipped and leave their slot empty.
            default:
                break;
        }
    }

    /**
     * The limit is 2 MiB (2 * 1024 * 1024 = 2097152 bytes), and reaching it exactly is already an
     * error. The check runs only after every field has been added up.
     */
    private void checkObjectSizeValidate() {
        if (mObjectSize >= MAX_OBJECT_SIZE) {
            throw new IllegalArgumentException("The capacity of object exceeds the limit.");
        }
    }

    /**
     * The 200 limit counts UTF-16 chars, but the size total adds encoded bytes in the platform
     * default charset, so one non-ASCII char can count as more than one byte.
     */
    private String checkStringValue(String value) {
        if (value.length() > 200) {
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
        QueryUtils.checkNoNullChar(value);
        mObjectSize += value.getBytes(Charset.defaultCharset()).length;
        return value;
    }

    private long createNativeObject() {
        long objectPtr = nativeCreate(this.entityName, this.packageName, mObjectSize);
        if (objectPtr == 0) {
            throw new IllegalStateException("Create native object failed.");
        }
        return objectPtr;
    }

    private void putBlobToObjectData(
            int index, Object fieldValue, Type genericType, ObjectData objectData) {
        // A value that is not an array is ignored. Every element still counts as one byte of size.
        if (fieldValue.getClass().isArray()) {
            int length = Array.getLength(fieldValue);
            mObjectSize += length;
            byte[] data = new byte[length];
            boolean isObjectTypeBlob = "class [Ljava.lang.Byte;".equals(genericType.toString());
            for (int i = 0; i < length; i++) {
                // Boxed Byte[] elements go through their string form, so a null element throws
                // NullPointerException. Primitive byte[] elements are read directly.
                if (isObjectTypeBlob) {
                    data[i] = Byte.parseByte(Array.get(fieldValue, i).toString());
                } else {
                    data[i] = Array.getByte(fieldValue, i);
                }
            }
            objectData.putBlob(index, data, length);
        }
    }

    private void putBooleanToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 1;
        // Numeric and boolean values are turned into text and parsed again, so each adds its fixed
        // primitive width to the size: 1, 2, 4 or 8 bytes.
        boolean data = Boolean.parseBoolean(fieldValue.toString());
        objectData.putBoolean(index, data);
    }

    private void putByteToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 1;
        byte data = Byte.parseByte(fieldValue.toString());
        objectData.putInt8(index, data);
    }

    private void putDateToObjectData(int index, Object fieldValue, ObjectData objectData) {
        // Size is charged from the Date's toString length, not from a fixed width.
        mObjectSize += fieldValue.toString().getBytes(Charset.defaultCharset()).length;
        if (fieldValue instanceof Date) {
            objectData.putDatetime(index, (Date) fieldValue);
        }
    }

    private void putDoubleToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 8;
        double data = Double.parseDouble(fieldValue.toString());
        objectData.putDouble(index, data);
    }

    private void putFloatToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 4;
        float data = Float.parseFloat(fieldValue.toString());
        objectData.putFloat(index, data);
    }

    private void putIntegerToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 4;
        int data = Integer.parseInt(fieldValue.toString());
        objectData.putInt32(index, data);
    }

    private void putLongToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 8;
        long data = Long.parseLong(fieldValue.toString());
        objectData.putInt64(index, data);
    }

    private void putShortToObjectData(int index, Object fieldValue, ObjectData objectData) {
        mObjectSize += 2;
        short data = Short.parseShort(fieldValue.toString());
        objectData.putInt16(index, data);
    }

    private void putStringToObjectData(int index, Object fieldValue, ObjectData objectData) {
        String data = checkStringValue(String.valueOf(fieldValue));
        objectData.putString(index, data);
    }

    private void putTextToObjectData(int index, Text text, ObjectData objectData) {
        String data = text.get();
        // A Text holding null is skipped: it adds no size and its slot is left unset.
        if (data != null) {
            QueryUtils.checkNoNullChar(data);
            mObjectSize += data.getBytes(Charset.defaultCharset()).length;
            objectData.putText(index, data);
        }
    }

    /**
     * Create a native object in JNI level using entity name,
     * package name of this object and object size.
     *
     * @param objectTypeName entity name
     * @param packageName package name
     * @param objectSize object size
     * @return pointer of native object
     */
    private static native long nativeCreate(
            String objectTypeName, String packageName, long objectSize);

    /**
     * Destroy a native object in JNI level.
     *
     * @param objectPtr pointer of native object
     */
    private static native void nativeDestroy(long objectPtr);

    /**
     * Put zone object data from ObjectData that returned from {@link #generateDataMap(CloudDBZoneObject)} to
     * a native object.
     *
     * @param objectPtr pointer of native object
     * @param dataPtr pointer of native data
     */
    private static native void nativePutNBObjectData(long objectPtr, long dataPtr);

    /**
     * Expects a pointer returned by generateDataMap.
     */
    public static void releaseNativeObject(long ptr) {
        nativeDestroy(ptr);
    }

    /**
     * Check the parameters of type 'String' and 'Text' before serialization.
     *
     * @param object the object which need to be checked
     * @throws IllegalArgumentException if some fields of the object are invalid
     */
    public void checkStringFieldValid(CloudDBZoneObject object) throws IllegalArgumentException {
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            QueryUtils.makeAccessible(field);
            try {
                Object fieldValue = field.get(object);
                if (fieldValue instanceof String) {
                    QueryUtils.checkStringLength((String) fieldValue);
                    QueryUtils.checkNoNullChar((String) fieldValue);
                } else if (fieldValue instanceof Text) {
                    QueryUtils.checkNoNullChar(((Text) fieldValue).get());
                }
            } catch (IllegalAccessException exception) {
                Log.w(TAG, "checkStringFieldValid: " + exception.getMessage());
            }
        }
    }

    /**
     * Get data from JAVA level object to {@link ObjectData}, in order to carry them from JAVA level
     * to JNI level.
     *
     * @param object an instance of CloudDBZoneObject
     * @return pointer of native object
     * @throws IllegalArgumentException fields of this object contains invalid data.
     */
    public long generateDataMap(CloudDBZoneObject object) throws IllegalArgumentException {
        Field[] fields = object.getClass().getDeclaredFields();
        // Slot 0 holds "rowid", slots 1..fields.length hold the declared fields, and nine more
        // trail them, so 3 declared fields give 3 + 9 + 1 = 13 slots.
        int slotCount = fields.length + 9 + 1; // rowid + 9 for naturalbase fields
        ObjectData data = new ObjectData(slotCount);
        String[] nameTable = new String[slotCount];
        nameTable[0] = "rowid";
        // The size is recounted from zero on every call, so calling this again on the same object
        // does not double the total.
        mObjectSize = 0;
        int startIndex = 1;
        try {
            for (; startIndex <= fields.length; ++startIndex) {
                Field field = fields[startIndex - 1];
                QueryUtils.makeAccessible(field);
                nameTable[startIndex] = CloudDBAnnotationUtil.getMappedFieldName(field);
                try {
                    Object fieldValue = field.get(object);
                    assignObjectData(startIndex, field.getGenericType(), fieldValue, data);
                } catch (IllegalAccessException exception) {
                    Log.w(TAG, "generateDataMap: " + exception.getMessage());
                }
            }
            checkObjectSizeValidate();
        } catch (IllegalArgumentException exception) {
            data.destroy();
            throw exception;
        }
        // The loop leaves startIndex at fields.length + 1, so the version goes into the first slot
        // after the declared fields, the one named "naturalbase_version".
        data.putInt64(startIndex, object.mVersion);
        // Passing fields.length rather than startIndex is what lines the nine names up with slots
        // fields.length + 1 through fields.length + 9, the last slot of the table.
        addDefaultFieldNames(fields.length, nameTable);
        data.setNameTable(nameTable, slotCount);
        // The native object is created only after all fields are read, because nativeCreate takes
        // the final mObjectSize.
        long nativePointer;
        try {
            nativePointer = createNativeObject();
            nativePutNBObjectData(nativePointer, data.getObjectDataPtr());
        } finally {
            // The native object keeps its own copy of the values, so the buffer is freed here.
            data.destroy();
        }
        // The caller owns the returned pointer and frees it with releaseNativeObject.
        return nativePointer;
    }

    /**
     * Get the name of the attribute by the name of the database table field.
     *
     * @param fieldName the name of the field in table of database
     * @return the name of the attribute corresponding to the field in table of database
     */
    public String getAttributeNameByFieldName(String fieldName) {
        // Falls back to the given name when no field maps to it.
        Field field = CloudDBAnnotationUtil.findFieldByMappedName(getClass(), fieldName);
        return field == null ? fieldName : field.getName();
    }

    /**
     * Get the size of this object.
     *
     * @return size of this object.
     */
    public long getObjectSize() {
        return mObjectSize;
    }

    /**
     * Get entity name of the CloudDBZoneObject.
     *
     * @return entity name of the CloudDBZoneObject
     */
    public String getObjectTypeName() {
        return entityName;
    }

    /**
     * Get the package name of this object.
     *
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set version to this CloudDBZoneObject.
     *
     * @param version the version of this object
     */
    public void setObjectVersion(long version) {
        mVersion = version;
    }
}
