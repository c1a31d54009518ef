package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The object types an app creates with {@link AGConnectCloudDB#createObjectType(ObjectTypeInfo)}, with
 * their version and format version.
 */
public class ObjectTypeInfo {
    private static final int FORMAT_VERSION = 2;

    /**
     * Starts as an empty mutable list; the getter returns this list itself, so callers may add
     * classes to it.
     */
    private List<Class<?>> objectTypes = new ArrayList<>();

    /**
     * Starts at 1, the lowest allowed version.
     */
    private long objectTypeVersion = 1L;

    private int formatVersion = FORMAT_VERSION;

    /**
     * Gets the object type classes.
     *
     * @return the classes, each a subclass of {@link CloudDBZoneObject}
     */
    public List<Class<?>> getObjectTypes() {
        return objectTypes;
    }

    /**
     * Sets the object type classes.
     *
     * @param objectTypes the classes, each a subclass of {@link CloudDBZoneObject}
     */
    public void setObjectTypes(List<Class<?>> objectTypes) {
        // Stores the list given, without copying; null is accepted.
        this.objectTypes = objectTypes;
    }

    /**
     * Gets the version of the object types.
     *
     * @return the version
     */
    public long getObjectTypeVersion() {
        return objectTypeVersion;
    }

    /**
     * Sets the version of the object types.
     *
     * @param objectTypeVersion the version, greater than 0
     */
    public void setObjectTypeVersion(long objectTypeVersion) {
        this.objectTypeVersion = objectTypeVersion;
    }

    /**
     * Gets the format version of the object type definitions.
     *
     * @return the format version
     */
    public int getFormatVersion() {
        return formatVersion;
    }

    /**
     * Sets the format version of the object type definitions.
     *
     * @param formatVersion the format version
     */
    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }
}
