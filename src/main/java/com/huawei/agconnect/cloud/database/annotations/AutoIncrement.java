package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an auto-increment field; such fields are not supported and are refused when the type is built.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoIncrement {
    // Defaults to true, so the bare annotation marks the field as auto-increment.
    boolean isIncreased() default true;
}
