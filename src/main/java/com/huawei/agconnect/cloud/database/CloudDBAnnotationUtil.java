/*
 * Reads the database annotations on object classes and their fields by reflection and turns them
 * into mapped names, key lists, flags and typed default values. getMappedFieldName is the shared
 * step: primary-key checks, required-field checks and lookup by mapped name all compare against
 * the FieldMapping value when present, and the Java field name otherwise. Class-level lookups
 * handle a missing annotation differently: no PrimaryKeys throws, while no ObjectTypeMapping
 * yields the simple class name.
 */
package com.huawei.agconnect.cloud.database;

import androidx.annotation.Nullable;

import com.huawei.agconnect.cloud.database.annotations.AutoIncrement;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.EntireEncrypted;
import com.huawei.agconnect.cloud.database.annotations.FieldMapping;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.ObjectTypeMapping;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Annotation utility class.
 */
final class CloudDBAnnotationUtil {

    /**
     * Compares mapped names, not Java names, so a field declared as id but mapped to userId
     * matches only if the key list contains userId. A class without PrimaryKeys makes
     * getPrimaryKeys throw IllegalArgumentException.
     */
    public static boolean isPrimaryKeyField(Class<? extends CloudDBZoneObject> mClass, Field field) {
        List<String> primaryKeyList = getPrimaryKeys(mClass);
        String fieldName = getMappedFieldName(field);
        return primaryKeyList.contains(fieldName);
    }

    /**
     * A primary-key field counts as required even without NotNull; otherwise the presence of
     * NotNull alone decides.
     */
    public static boolean isRequiredField(Class<? extends CloudDBZoneObject> mClass, Field field) {
        if (isPrimaryKeyField(mClass, field)) {
            return true;
        }
        NotNull notNull = field.getAnnotation(NotNull.class);
        return (notNull != null);
    }

    public static boolean hasDefaultValue(Field field) {
        DefaultValue defaultValue = field.getAnnotation(DefaultValue.class);
        return (defaultValue != null);
    }

    /**
     * Returns null when the field has no DefaultValue, and also when its type maps to a FieldType
     * not handled below, so callers must check for null in both cases.
     */
    @Nullable
    public static DataValue getDefaultValue(Field field) {
        DefaultValue defaultValue = field.getAnnotation(DefaultValue.class);
        if (defaultValue == null) {
            return null;
        }

        DataValue dataValue = null;
        // The FieldType comes from the string form of the field's generic type, and only the
        // matching accessor of the annotation is read.
        FieldType fieldType = QueryUtils.fromClassName(field.getGenericType().toString());
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                dataValue = new DataValue(fieldType, defaultValue.booleanValue());
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                dataValue = new DataValue(fieldType, defaultValue.doubleValue());
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                dataValue = new DataValue(fieldType, defaultValue.floatValue());
                break;
            case OBJECT_FIELD_TYPE_STRING:
                // Strings longer than 200 characters are rejected; exactly 200 is accepted.
                if (defaultValue.stringValue().length() > 200) {
                    throw new IllegalArgumentException("String default value length cannot be greater than 200.");
                }
                dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, defaultValue.stringValue());
                break;
            // TEXT fields read textValue and use the same 200-character limit, but the value is
            // stored as a STRING-typed DataValue.
            case OBJECT_FIELD_TYPE_TEXT:
                if (defaultValue.textValue().length() > 200) {
                    throw new IllegalArgumentException("String default value length cannot be greater than 200.");
                }
                dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, defaultValue.textValue());
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                dataValue = new DataValue(fieldType, defaultValue.shortValue());
                break;
            case OBJECT_FIELD_TYPE_LONG:
                dataValue = new DataValue(fieldType, defaultValue.longValue());
                break;
            case OBJECT_FIELD_TYPE_INT:
                dataValue = new DataValue(fieldType, defaultValue.intValue());
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                dataValue = new DataValue(fieldType, defaultValue.byteValue());
                break;
            default:
                break;
        }
        return dataValue;
    }

    /**
     * Example: a field named age with FieldMapping value userAge returns userAge; without the
     * annotation it returns age.
     */
    public static String getMappedFieldName(Field field) {
        String mappedFieldName;
        FieldMapping annotation = field.getAnnotation(FieldMapping.class);
        if (annotation == null) {
            mappedFieldName = field.getName();
        } else {
            mappedFieldName = annotation.value();
        }
        return mappedFieldName;
    }

    /**
     * Needs the annotation to be present and its flag to be true; an annotation with the flag
     * false reads as not encrypted.
     */
    public static boolean isEntireEncrypted(Field field) {
        EntireEncrypted annotation = field.getAnnotation(EntireEncrypted.class);
        return (annotation != null && annotation.isEncrypted());
    }

    /**
     * Same rule as isEntireEncrypted: the annotation must be present and isIncreased must be true.
     */
    public static boolean isAutoIncrement(Field field) {
        AutoIncrement annotation = field.getAnnotation(AutoIncrement.class);
        return (annotation != null && annotation.isIncreased());
    }

    /**
     * Returns a fixed-size list backed by the annotation's array, in declared order; add or remove
     * on it throws UnsupportedOperationException.
     */
    public static List<String> getPrimaryKeys(Class<? extends CloudDBZoneObject> mClass) {
        PrimaryKeys annotation = mClass.getAnnotation(PrimaryKeys.class);
        if (annotation == null) {
            throw new IllegalArgumentException("The class does not have primary key annotations.");
        }
        return Arrays.asList(annotation.value());
    }

    public static String getObjectTypeName(Class<? extends CloudDBZoneObject> mClass) {
        ObjectTypeMapping objectType = mClass.getAnnotation(ObjectTypeMapping.class);
        if (objectType == null) {
            return mClass.getSimpleName();
        }
        return objectType.value();
    }

    /**
     * Scans only the fields declared directly on the class, not inherited ones. Returns the first
     * field in array order whose mapped name matches exactly, or null when none does.
     */
    public static Field findFieldByMappedName(Class<? extends CloudDBZoneObject> mClass, String fieldName) {
        Field[] fields = mClass.getDeclaredFields();
        for (Field field: fields) {
            String fieldMappingName = getMappedFieldName(field);
            if (fieldMappingName.equals(fieldName)) {
                return field;
            }
        }

        return null;
    }
}
