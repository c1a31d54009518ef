/*
 * Holds the settings for one database zone: name, sync and access mode, persistence, capacity and
 * encryption keys. These are checked in Java as they are set. generateCloudDBZoneConfig passes the
 * object to a native method and keeps the returned handle until destroy releases it and resets it
 * to 0. The public constructor validates the name and fills in defaults. The private constructor
 * maps raw int codes through the enums' int valueOf methods and sets nothing else.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * CloudDBZone config class
  */
public class CloudDBZoneConfig {
    /**
     * 0 means no native config is held, so destroy skips the native call.
     */
    private static final long INVALID_ADDRESS = 0;

    private static final int KEY_MAX_LENGTH = 128;

    private static final String EMPTY_STRING = "";

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes is the smallest limited capacity setCapacity keeps.
     */
    private static final long CLOUDDBZONE_SIZE_MIN = 1 * 1024 * 1024;

    /**
     * -1 is accepted by setCapacity as "no limit".
     */
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, used by the public constructor and as the fallback
     * for an out-of-range capacity.
     */
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 100 * 1024 * 1024;

    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;

    /**
     * One letter followed by up to 19 letters or digits, so the pattern alone caps names at 20
     * characters. "Zone1" passes, while "1Zone" and "my_zone" fail.
     */
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");

    private static final String TAG = "CloudDBZoneConfig";

    public enum CloudDBZoneSyncProperty {
        CLOUDDBZONE_LOCAL_ONLY(1), CLOUDDBZONE_CLOUD_CACHE(2);

        private final int value;

        CloudDBZoneSyncProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Int overload beside the enum's generated valueOf(String); it returns null for any code
         * other than 1 or 2.
         */
        public static CloudDBZoneSyncProperty valueOf(int syncType) {
            CloudDBZoneSyncProperty nsSyncType = null;
            switch (syncType) {
                case 1:
                    nsSyncType = CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY;
                    break;
                case 2:
                    nsSyncType = CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE;
                    break;
                default:
                    break;
            }
            return nsSyncType;
        }
    }

    public enum CloudDBZoneAccessProperty {
        CLOUDDBZONE_PUBLIC(1);

        private final int value;

        CloudDBZoneAccessProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nullable
        public static CloudDBZoneAccessProperty valueOf(int accessType) {
            CloudDBZoneAccessProperty nsAccessType = null;
            switch (accessType) {
                case 1:
                    nsAccessType = CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC;
                    break;
                default:
                    break;
            }
            return nsAccessType;
        }
    }

    private long nativeHandle = INVALID_ADDRESS;

    private boolean isPersistenceEnabled;

    private boolean isEncrypted;

    private long nsCapacity;

    private String cloudDBZoneName;

    private CloudDBZoneSyncProperty syncProperty;

    private CloudDBZoneAccessProperty accessProperty;

    private String dbEncryptedKey;

    private String dbEncryptedReKey;

    private native void nativeDestroy(long configAddr);

    /**
     * Receives the whole object; its result becomes nativeHandle.
     */
    private native long nativeCreateNSConfig(CloudDBZoneConfig config);

    /**
     * Create CloudDBZone config class with default parameters.
     *
     * @param cloudDBZoneName CloudDBZone store name
     * @param syncProperty CloudDBZone sync type
     * @param accessProperty CloudDBZone access properties: public
     */
    public CloudDBZoneConfig(@NonNull String cloudDBZoneName, @NonNull CloudDBZoneSyncProperty syncProperty,
                             @NonNull CloudDBZoneAccessProperty accessProperty) {
        // The null checks run first, so checkInput never sees a null name.
        QueryUtils.requireNonNull(cloudDBZoneName, "The name of CloudDBZone must not be null.");
        QueryUtils.requireNonNull(syncProperty, "CloudDBZoneSyncProperty must not be null.");
        QueryUtils.requireNonNull(accessProperty, "CloudDBZoneAccessProperty must not be null.");
        checkInput(cloudDBZoneName);
        this.cloudDBZoneName = cloudDBZoneName;
        this.syncProperty = syncProperty;
        this.accessProperty = accessProperty;
        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.isEncrypted = false;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    private void checkInput(String cloudDBZoneName) {
        if (QueryUtils.isEmpty(cloudDBZoneName) || cloudDBZoneName.length() > CLOUDDBZONE_NAME_MAX_LENGTH
                || !isCloudDBZoneNameValid(cloudDBZoneName)) {
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    private boolean isCloudDBZoneNameValid(String cloudDBZoneName) {
        return NATURAL_STORE_NAME.matcher(cloudDBZoneName).matches();
    }

    /**
     * Calling destroy again after the first call does nothing, because the handle has been reset
     * to INVALID_ADDRESS.
     */
    public void destroy() {
        if (this.nativeHandle != INVALID_ADDRESS) {
            this.nativeDestroy(this.nativeHandle);
        }
        this.nativeHandle = INVALID_ADDRESS;
    }

    public long generateCloudDBZoneConfig() {
        this.nativeHandle = this.nativeCreateNSConfig(this);
        return this.nativeHandle;
    }

    public CloudDBZoneAccessProperty getAccessProperty() {
        return this.accessProperty;
    }

    public int getAccessPropertyValue() {
        return this.accessProperty.getValue();
    }

    /**
     * Get CloudDBZone max stored memory size
     *
     * @return CloudDBZone max stored memory size （default：100M Bytes = 100 × 1024 × 1024 Bytes, -1 means unlimit）
     */
    public long getCapacity() {
        return this.nsCapacity;
    }

    /**
     * Get CloudDBZone store name
     *
     * @return CloudDBZone store name
     */
    public String getCloudDBZoneName() {
        return this.cloudDBZoneName;
    }

    /**
     * Get persistenceEnabled
     *
     * @return persistenceEnabled
     */
    public boolean getPersistenceEnabled() {
        return this.isPersistenceEnabled;
    }

    /**
     * Get CloudDBZone Sync type
     *
     * @return CloudDBZone Sync type
     */
    public CloudDBZoneSyncProperty getSyncProperty() {
        return this.syncProperty;
    }

    public int getSyncPropertyValue() {
        return this.syncProperty.getValue();
    }

    /**
     * Whether encrypted is enabled
     *
     * @return whether encryption is enabled
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Set CloudDBZone max stored memory size when persistenceEnabled is true
     *
     * @param nsCapacity CloudDBZone max stored memory size（-1 means unlimit, other range: 1M～...）
     */
    public void setCapacity(long nsCapacity) {
        // Capacity may be set only while persistence is enabled, which is the default. 524,288
        // (512 KiB) or 0 is below the minimum, so it is logged and replaced by 104,857,600. Both
        // -1 and 2,097,152 are stored as given.
        if (!this.isPersistenceEnabled) {
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }

        if (nsCapacity == CLOUDDBZONE_SIZE_UNLIMITED || nsCapacity >= CLOUDDBZONE_SIZE_MIN) {
            this.nsCapacity = nsCapacity;
        } else {
            Log.w(TAG, "setCapacity: Capacity out of range.");
            this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        }
    }

    /**
     * Set CloudDBZone encryption key
     *
     * @param dbEncryptedKey CloudDBZone encryption key（key's length <= 128）
     * @param dbEncryptedReKey CloudDBZone re-encryption key（key's length <= 128）
     */
    public void setEncryptedKey(String dbEncryptedKey, String dbEncryptedReKey) {
        // Both null or empty: encryption is turned off, but the stored key strings keep their
        // earlier values. An empty key with a non-empty rekey throws. A null rekey becomes "".
        // Either value longer than 128 characters throws before any field changes.
        if (QueryUtils.isEmpty(dbEncryptedKey)) {
            if (!QueryUtils.isEmpty(dbEncryptedReKey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            this.isEncrypted = false;
            return;
        }
        if (dbEncryptedReKey == null) {
            dbEncryptedReKey = EMPTY_STRING;
        }
        if (dbEncryptedKey.length() > KEY_MAX_LENGTH || dbEncryptedReKey.length() > KEY_MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceeds range of 128.");
        }
        this.dbEncryptedKey = dbEncryptedKey;
        this.dbEncryptedReKey = dbEncryptedReKey;
        this.isEncrypted = true;
    }

    /**
     * Set CloudDBZone persistence enabled
     *
     * @param isPersistenceEnabled  persistence enable flag （default：enabled = true，disabled = false）
     */
    public void setPersistenceEnabled(boolean isPersistenceEnabled) {
        // Capacity is left as it is; turning persistence off only blocks later setCapacity calls.
        this.isPersistenceEnabled = isPersistenceEnabled;
    }

    // Builds a config from raw sync and access property values.
    private CloudDBZoneConfig(String nsName, int syncType, int accessType) {
        this.cloudDBZoneName = nsName;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(syncType);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(accessType);
    }
}
