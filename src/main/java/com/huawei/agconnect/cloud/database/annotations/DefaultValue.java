package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the value a field takes when an object is written with the field null; set the element that matches the field type.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue {
    // Elements left unset keep these Java defaults; only the one matching the field type takes
    // effect, so the rest may be left alone.
    boolean booleanValue() default false;

    byte byteValue() default 0;

    short shortValue() default 0;

    int intValue() default 0;

    long longValue() default 0L;

    float floatValue() default 0F;

    double doubleValue() default 0D;

    String stringValue() default "";

    String textValue() default "";
}
