/*
 * Turns a CloudDBZoneObject subclass into a schema held on the native side, checking its names,
 * primary keys and field annotations by reflection along the way. build checks the type name, the
 * field count and the primary keys, then creates the native schema through the private
 * constructor. It then adds rowid, each declared field and finally nine reserved system columns,
 * each as a FieldInfo whose native handle goes to nativeAddFieldInfo. FieldInfo wraps one native
 * field descriptor, and SystemFields holds the reserved names that user fields may not take.
 * Type-name and key checks run before the native schema is created, while per-field checks run
 * after it and after rowid is added.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

class CloudDBZoneObjectSchema {
    private static final String TAG = "CloudDBZoneObjectSchema";

    private static final int MAX_COMPOSITE_INDEX_CONUT = 48;

    private static final int MAX_COMPOSITE_INDEX_SIZE = 5;

    /**
     * build rejects a class whose primary-key list has more than this many names, so one to five
     * keys are allowed.
     */
    private static final int MAX_PRIMARYKEY_FIELDS_COUNT = 5;

    /**
     * Counted per class in build, so the 101st field that resolves to the String type throws;
     * fields resolving to OBJECT_FIELD_TYPE_TEXT are a different FieldType and are not counted.
     */
    private static final int MAX_STRING_TYPE_FIELDS_COUNT = 100;

    private static final int DEFAULT_COLLECTION_LENGTH = 16;

    /**
     * The explicit length range logs its own warning before the pattern is tried, although
     * NAME_CHECKER by itself would also reject the same lengths.
     */
    private static final int FIELD_NAME_MAX_LENGTH = 30;

    private static final int FIELD_NAME_MIN_LENGTH = 1;

    private static final int TABLE_NAME_MAX_LENGTH = 30;

    private static final int TABLE_NAME_MIN_LENGTH = 1;

    /**
     * Accepts a letter, then up to 28 letters, digits or underscores, then a final letter or
     * digit, or else a lone letter. Names are therefore 1 to 30 characters long and never end with
     * an underscore: "a" and "user_id" pass, while "id_" and "1id" fail.
     */
    private static final Pattern NAME_CHECKER = Pattern.compile("(^[a-zA-Z][A-Za-z0-9_]{0,28}[A-Za-z0-9]$)|(^[a-zA-Z]$)");

    /**
     * Index names start with a letter followed by at most 29 letters, digits or underscores;
     * unlike NAME_CHECKER a trailing underscore is allowed, so "idx_" passes.
     */
    private static final Pattern INDEX_NAME_CHECKER = Pattern.compile("^[a-zA-Z][A-Za-z0-9_]{0,29}$");

    /**
     * Native schema handle set once by the constructor; addFieldInfo, getSchemaName and
     * getSchemaPtr all pass it straight through.
     */
    private long mSchemaPtr;

    /**
     * Private, so instances come only from build, which supplies the checked type name and the
     * class's canonical name to the native schema.
     */
    private CloudDBZoneObjectSchema(final String typeName, final String className) {
        setSchemaPtr(typeName, className);
    }

    private static void addAccessTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_accesstime");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        // The long overload of DataValue is chosen because 0L is a long literal; a plain 0 would
        // select the int constructor, which throws for a LONG type.
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addChangedField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_changedfieldsbitmap");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        // new byte[0] selects the byte[] constructor, which requires the BYTE_ARRAY type.
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY, new byte[0]));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addCreatorField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_creator");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "0"));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * Appends the nine system columns after all user fields in this order; each is nullable, not a
     * key, and has a default of its own type. Their names are entries of
     * SystemFields.SYSTEM_FIELD_NAMES, which is why isFieldNameValid refuses them as user field
     * names.
     */
    private static void addDefaultField(CloudDBZoneObjectSchema schema) {
        addVersionField(schema);
        addChangedField(schema);
        addSyncStatusField(schema);
        addDeleteStatusField(schema);
        addSyncOperationTypeField(schema);
        addAccessTimeField(schema);
        addOperationTimeField(schema);
        addCreatorField(schema);
        addLastModifierField(schema);
    }

    private static void addDeleteStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_deleted");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BOOLEAN, false));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addLastModifierField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_lastmodifier");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, ""));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addOperationTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_operationtime");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * rowid is not in SYSTEM_FIELD_SET; build keeps user fields off this name by seeding its
     * duplicate-name set with "rowid" instead.
     */
    private static void addRowIdField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("rowid");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addSyncOperationTypeField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_operationtype");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        // The (byte) cast routes to the byte constructor; without it the int constructor would be
        // chosen and would reject the BYTE type.
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 0));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addSyncStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_syncstatus");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 1));
        schema.addFieldInfo(fieldInfo);
    }

    private static void addVersionField(CloudDBZoneObjectSchema schema) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldName("naturalbase_version");
        fieldInfo.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getCode());
        fieldInfo.setPrimaryKey(false);
        fieldInfo.setNotNull(false);
        fieldInfo.setDefaultValue(new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, 0L));
        schema.addFieldInfo(fieldInfo);
    }

    /**
     * The first broken rule throws IllegalArgumentException. On success the schema holds rowid,
     * then the user fields in the order getDeclaredFields returns them, then the system columns.
     */
    public static CloudDBZoneObjectSchema build(Class<? extends CloudDBZoneObject> clazz) {
        final String tableName = CloudDBAnnotationUtil.getObjectTypeName(clazz);
        Log.d(TAG, "build: start build schema of " + tableName);
        // getDeclaredFields returns only fields declared on clazz itself, so inherited fields are
        // neither checked nor added to the schema.
        final Field[] fields = clazz.getDeclaredFields();

        // Runs before the native schema exists, so a bad type name, a class with no fields or bad
        // primary keys fail before one is created.
        validCheck(tableName, fields);
        validPrimaryKeys(clazz);

        final CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(tableName, clazz.getCanonicalName());
        addRowIdField(schema);
        final Set<String> fieldNamesSet = HashSetFactory.createHashSet(fields.length);
        // rowid is already in the schema, so a user field mapped to it counts as a duplicate.
        fieldNamesSet.add("rowid");
        int stringTypeFieldCount = 0;
        // Each field passes name, annotation, string-count and duplicate checks in that order
        // before its FieldInfo is built; an exception midway leaves the earlier fields already
        // added to the native schema.
        for (Field field : fields) {
            final String fieldName = CloudDBAnnotationUtil.getMappedFieldName(field);
            // Checks the mapped name, the one stored in the schema, not the Java identifier.
            if (!isFieldNameValid(fieldName)) {
                throw new IllegalArgumentException("Field name " + fieldName + " is invalid.");
            }
            verifyField(clazz, field);
            // The generic type's string form, such as "class java.lang.String", is mapped to a
            // FieldType; verifyField has already thrown for anything mapping to
            // OBJECT_FIELD_TYPE_INVALID.
            final FieldType fieldType = QueryUtils.fromClassName(field.getGenericType().toString());
            if (fieldType == FieldType.OBJECT_FIELD_TYPE_STRING) {
                // Pre-increment counts this field before comparing, so 100 String fields pass and
                // the 101st throws.
                if (++stringTypeFieldCount > MAX_STRING_TYPE_FIELDS_COUNT) {
                    throw new IllegalArgumentException("The count of string type field exceeds the limit.");
                }
            }
            // Field names are compared case-insensitively
            if (!fieldNamesSet.add(fieldName.toLowerCase(Locale.ENGLISH))) {
                throw new IllegalArgumentException("There are the same field name in object type class.");
            }
            final FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setFieldName(fieldName);
            fieldInfo.setFieldType(fieldType.getCode());
            // validPrimaryKeys already made sure each key name resolves to a field, so this only
            // flags whether this particular field is one of them.
            fieldInfo.setPrimaryKey(CloudDBAnnotationUtil.isPrimaryKeyField(clazz, field));
            // The not-null flag stored in the schema comes from isRequiredField, while verifyField
            // judged nullability from the NotNull annotation directly.
            fieldInfo.setNotNull(CloudDBAnnotationUtil.isRequiredField(clazz, field));
            // A null default is ignored by FieldInfo.setDefaultValue, leaving the native field
            // without one.
            fieldInfo.setDefaultValue(CloudDBAnnotationUtil.getDefaultValue(field));
            fieldInfo.setEncrypted(CloudDBAnnotationUtil.isEntireEncrypted(field));
            schema.addFieldInfo(fieldInfo);
        }
        addDefaultField(schema);
        return schema;
    }

    /**
     * Returns a non-empty prefix only for Date and ByteArray, the types verifyField forbids as
     * not-null, defaulted or key fields; an empty result means no such restriction applies. The
     * trailing space lets messages read "Date type can not ...".
     */
    private static String generateErrorMsgPrefix(FieldType type) {
        String prefix = "";
        switch (type) {
            case OBJECT_FIELD_TYPE_DATE:
                prefix = "Date type ";
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                prefix = "ByteArray type ";
                break;
            default:
                break;
        }
        return prefix;
    }

    /**
     * Looks a field up by its mapped schema name, not its Java name; the name goes through
     * QueryUtils.requireNonNull first, and an unknown name throws IllegalArgumentException rather
     * than returning null.
     */
    public static Field getFieldByName(String fieldName, Class<? extends CloudDBZoneObject> clazz) {
        QueryUtils.requireNonNull(fieldName, "Field name must not be null.");
        Field field = CloudDBAnnotationUtil.findFieldByMappedName(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return field;
    }

    /**
     * Works the opposite way to getFieldByName: it takes the Java name of a field declared on
     * clazz and returns the mapped name the schema uses. NoSuchFieldException is rethrown as
     * IllegalArgumentException.
     */
    public static String getMappingNameByName(String fieldName, Class<? extends CloudDBZoneObject> clazz) {
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return CloudDBAnnotationUtil.getMappedFieldName(field);
    }

    /**
     * Checks in order: non-empty, length 1 to 30, not a reserved system name, then NAME_CHECKER.
     * Each early failure logs a warning and returns false, leaving the exception to build. The
     * reserved-name lookup matches exact case.
     */
    private static boolean isFieldNameValid(String fieldName) {
        if (QueryUtils.isEmpty(fieldName)) {
            Log.w(TAG, "isFieldNameValid: field name " + fieldName + " is invalid.");
            return false;
        }
        final int length = fieldName.length();
        if (length > FIELD_NAME_MAX_LENGTH || length < FIELD_NAME_MIN_LENGTH) {
            Log.w(TAG, "isFieldNameValid: the length of field name must be between 1 and 30.");
            return false;
        }
        if (isSystemField(fieldName)) {
            Log.w(TAG, "isFieldNameValid: prohibit using system predefined field: " + fieldName);
            return false;
        }
        return NAME_CHECKER.matcher(fieldName).matches();
    }

    /**
     * A null index name counts as valid, meaning none was given; otherwise the whole string must
     * match INDEX_NAME_CHECKER.
     */
    private static boolean isIndexNameValid(String indexName) {
        if (indexName == null) {
            return true;
        } else {
            return INDEX_NAME_CHECKER.matcher(indexName).matches();
        }
    }

    /**
     * Same rules as isFieldNameValid, except that reserved system names are not checked for type
     * names.
     */
    private static boolean isObjectTypeNameValid(String typeName) {
        if (QueryUtils.isEmpty(typeName)) {
            Log.w(TAG, "isObjectTypeNameValid: object type name:" + typeName + " is invalid.");
            return false;
        }
        final int length = typeName.length();
        if (length > TABLE_NAME_MAX_LENGTH || length < TABLE_NAME_MIN_LENGTH) {
            Log.w(TAG, "isObjectTypeNameValid: the length of object type name must be between 1 and 30.");
            return false;
        }
        return NAME_CHECKER.matcher(typeName).matches();
    }

    private static boolean isSystemField(String fieldName) {
        return SystemFields.SYSTEM_FIELD_SET.contains(fieldName);
    }

    private static native long nativeCreateSchema(String schemaName, String schemaGeneratedClassName);

    private static native void nativeAddFieldInfo(long schemaPtr, long fieldInfoPtr);

    /**
     * build calls this only after the FieldInfo's name, type, flags and default have all been set.
     */
    public void addFieldInfo(FieldInfo fieldInfo) {
        nativeAddFieldInfo(mSchemaPtr, fieldInfo.nativeHandle);
    }

    private static native String nativeGetSchemaName(long schemaPtr);

    public String getSchemaName() {
        return nativeGetSchemaName(mSchemaPtr);
    }

    private void setSchemaPtr(final String typeName, final String className) {
        mSchemaPtr = nativeCreateSchema(typeName, className);
    }

    /**
     * Rejects an invalid type name first, then a class that declares no fields at all.
     */
    private static void validCheck(String typeName, Field[] fields) {
        if (!isObjectTypeNameValid(typeName)) {
            throw new IllegalArgumentException("The object name is invalid.");
        }
        if (fields.length == 0) {
            throw new IllegalArgumentException("The object type does not define any field.");
        }
    }

    /**
     * Requires one to five primary-key names, each non-empty and resolving through
     * findFieldByMappedName. For example, six keys throw the limit message even if all of them
     * exist, and a key "uid" with no field mapped to uid throws a message naming the class.
     */
    public static void validPrimaryKeys(Class<? extends CloudDBZoneObject> clazz) {
        List<String> primaryKeys = CloudDBAnnotationUtil.getPrimaryKeys(clazz);
        if (primaryKeys.isEmpty()) {
            throw new IllegalArgumentException("The class " + clazz.getSimpleName() + " does not have primary key.");
        }
        if (primaryKeys.size() > MAX_PRIMARYKEY_FIELDS_COUNT) {
            throw new IllegalArgumentException("The count of primary key exceeds the limit.");
        }
        for (String primaryKey: primaryKeys) {
            if (primaryKey.isEmpty()) {
                throw new IllegalArgumentException("The primary key is empty string.");
            }
            Field field = CloudDBAnnotationUtil.findFieldByMappedName(clazz, primaryKey);
            if (field == null) {
                throw new IllegalArgumentException("The primary key '" + primaryKey + "' does not exist in the class '"
                    + clazz.getSimpleName() + "'.");
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: unsupported or auto-increment type;
     * then NotNull, default value and primary key for Date and ByteArray; then key fields may not
     * be Text or have a default, while non-key NotNull fields need a default. E.g. a Date key
     * field annotated NotNull reports the not-null message, not the key one, and an int field with
     * NotNull and no default fails the last rule.
     */
    private static void verifyField(Class<? extends CloudDBZoneObject> clazz, Field field) {
        // The Java name is used only in the unsupported-type message.
        final String fieldName = field.getName();
        final FieldType fieldType = QueryUtils.fromClassName(field.getGenericType().toString());
        boolean isNotNull = field.getAnnotation(NotNull.class) != null;
        boolean hasDefaultValue = CloudDBAnnotationUtil.hasDefaultValue(field);
        boolean isPrimaryKey = CloudDBAnnotationUtil.isPrimaryKeyField(clazz, field);
        boolean isAutoIncrementType = CloudDBAnnotationUtil.isAutoIncrement(field);
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_INVALID || isAutoIncrementType) {
            throw new IllegalArgumentException("The type of " + fieldName + " field is not supported.");
        }
        final String prefix = generateErrorMsgPrefix(fieldType);
        if (prefix.length() > 0) {
            if (isNotNull) {
                throw new IllegalArgumentException(prefix + "can not be set as not null value.");
            }
            if (hasDefaultValue) {
                throw new IllegalArgumentException(prefix + "can not be set as default value.");
            }
            if (isPrimaryKey) {
                throw new IllegalArgumentException(prefix + "can not be set as primary key.");
            }
        }
        if (isPrimaryKey) {
            if (fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
                throw new IllegalArgumentException("Text type can not be set as primary key.");
            }
            if (hasDefaultValue) {
                throw new IllegalArgumentException("The primary key is forbidden to set default value.");
            }
        } else {
            if (isNotNull && !hasDefaultValue) {
                throw new IllegalArgumentException("The field should be set default value while it is set not null.");
            }
        }
    }

    public long getSchemaPtr() {
        return mSchemaPtr;
    }

    /**
     * Java wrapper around one native field descriptor; every getter and setter goes straight to
     * native code through nativeHandle, which the outer class also reads directly in addFieldInfo.
     */
    public static class FieldInfo {
        private long nativeHandle;

        public FieldInfo() {
            nativeHandle = nativeCreateFieldInfo();
        }

        /**
         * Wraps an existing native descriptor; a 0 pointer means none was given, so a new one is
         * created instead.
         */
        public FieldInfo(final long fieldInfoPtr) {
            if (fieldInfoPtr == 0) {
                nativeHandle = nativeCreateFieldInfo();
            } else {
                nativeHandle = fieldInfoPtr;
            }
        }

        public String getFieldName() {
            return nativeGetFieldName(nativeHandle);
        }

        public int getFieldType() {
            return nativeGetFieldType(nativeHandle);
        }

        public boolean isEncrypted() {
            return nativeGetEncrypted(nativeHandle);
        }

        public boolean isNotNull() {
            return nativeIsNotNull(nativeHandle);
        }

        public boolean isPrimaryKey() {
            return nativeIsPrimeKey(nativeHandle);
        }

        private native long nativeCreateFieldInfo();

        private native String nativeGetFieldName(long fieldInfoPtr);

        private native int nativeGetFieldType(long fieldInfoPtr);

        private native boolean nativeGetEncrypted(long fieldInfoPtr);

        private native boolean nativeIsNotNull(long fieldInfoPtr);

        private native boolean nativeIsPrimeKey(long fieldInfoPtr);

        private native void nativeSetDefaultValue(long fieldInfoPtr, long valuePtr);

        private native void nativeSetEncrypted(long fieldInfoPtr, boolean encrypted);

        private native void nativeSetFieldName(long fieldInfoPtr, String fieldName);

        private native void nativeSetFieldType(long fieldInfoPtr, int fieldType);

        private native void nativeSetNotNull(long fieldInfoPtr, boolean notNull);

        private native void nativeSetPrimeKey(long fieldInfoPtr, boolean primeKey);

        /**
         * A null value returns early; otherwise getHandle creates a new native value on each call,
         * and that value is handed to this descriptor.
         */
        public void setDefaultValue(DataValue dataValue) {
            if (dataValue == null) {
                return;
            }
            nativeSetDefaultValue(nativeHandle, dataValue.getHandle());
        }

        public void setEncrypted(boolean encrypted) {
            nativeSetEncrypted(nativeHandle, encrypted);
        }

        public void setFieldName(String fieldName) {
            nativeSetFieldName(nativeHandle, fieldName);
        }

        public void setFieldType(int fieldType) {
            nativeSetFieldType(nativeHandle, fieldType);
        }

        public void setNotNull(boolean notNull) {
            nativeSetNotNull(nativeHandle, notNull);
        }

        public void setPrimaryKey(boolean primeKey) {
            nativeSetPrimeKey(nativeHandle, primeKey);
        }
    }

    /**
     * Names reserved by the schema: isFieldNameValid refuses them for user fields, and the first
     * nine are the columns addDefaultField appends. naturalbase_ttl and natural_version_index are
     * reserved but not added here.
     */
    public static class SystemFields {
        static final String[] SYSTEM_FIELD_NAMES = {
            "naturalbase_version", "naturalbase_changedfieldsbitmap",
            "naturalbase_syncstatus", "naturalbase_deleted",
            "naturalbase_operationtype", "naturalbase_accesstime",
            "naturalbase_operationtime", "naturalbase_creator",
            "naturalbase_lastmodifier", "naturalbase_ttl",
            "natural_version_index"
        };
        /**
         * Unmodifiable set built once from the array; contains() is an exact-case lookup.
         */
        static final Set<String> SYSTEM_FIELD_SET = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(SYSTEM_FIELD_NAMES)));

    }
}
