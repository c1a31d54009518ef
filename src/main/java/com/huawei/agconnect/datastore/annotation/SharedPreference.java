package com.huawei.agconnect.datastore.annotation;

import com.huawei.agconnect.datastore.core.Crypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names where a field's value is kept in the shared preferences and how it is encrypted.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SharedPreference {
    String fileName();

    String key();

    /**
     * Whether the key gets a per-instance suffix.
     */
    boolean isDynamic() default false;

    /**
     * Needs a no-argument constructor. SharedPrefUtil creates one instance per class and reuses it
     * for every field.
     */
    Class<? extends Crypto> crypto() default DefaultCrypto.class;
}
