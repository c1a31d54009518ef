/*
 * Runtime-retained annotation for type declarations that carries one required string, which
 * reflection can read while the program runs.
 */
package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectTypeMapping {
    String value();
}
