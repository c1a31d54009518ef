package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose whole value is stored encrypted.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EntireEncrypted {
    // Defaults to true, so the bare annotation is enough to encrypt the field.
    boolean isEncrypted() default true;
}
