package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the primary key fields of an object type by their mapped (FieldMapping) names.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKeys {
    // Use the FieldMapping names, not the Java field names, when the two differ.
    String[] value();
}
