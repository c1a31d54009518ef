package com.huawei.agconnect.cloud.database;

/**
 * CloudDBZoneSnapshot presents the result of this query or listening.
 *
 * <p>CloudDBZoneSnapshot can be used to query what the data look like or know what kind of change was happened.
 *
 */
public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneSnapshot";

    private CloudDBZoneObjectList<T> deletedObjects;

    private boolean isPendingWrites;

    private boolean isSourceFromCloud;

    private long nativeHandle;

    private CloudDBZoneObjectList<T> snapshotObjects;
    private CloudDBZoneObjectList<T> upsertedObjects;

    /**
     * The CloudDBZoneSnapshot of all of deleted objects.
     *
     * @return the CloudDBZoneSnapshot of all of deleted objects.
     */
    public CloudDBZoneObjectList<T> getDeletedObjects() {
        return deletedObjects;
    }

    /**
     * The current CloudDBZoneSnapshot.
     *
     * @return the current CloudDBZoneSnapshot
     */
    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    /**
     * The CloudDBZoneSnapshot of all of Upserted objects.
     *
     * @return the CloudDBZoneSnapshot of all of Upserted objects
     */
    public CloudDBZoneObjectList<T> getUpsertedObjects() {
        return upsertedObjects;
    }

    /**
     * Indicates whether this SnapShot has pending writes.
     *
     * @return Returns whether this SnapShot has pending writes.
     */
    public boolean hasPendingWrites() {
        return isPendingWrites;
    }

    /**
     * Indicates whether this SnapShot come from cloud or local database.
     *
     * @return Return whether this SnapShot come from cloud or local database.
     */
    public boolean isFromCloud() {
        return isSourceFromCloud;
    }

    /**
     * Can be called more than once. After the first call nativeHandle is 0, so a later call only
     * releases the snapshot list.
     */
    public void release() {
        if (nativeHandle != 0) {
            // After the native snapshot is freed, each list's handle is set to 0 so the lists do
            // not use it again.
            nativeRelease(nativeHandle);
            if (snapshotObjects != null) {
                snapshotObjects.setNativeHandle(0);
            }
            if (upsertedObjects != null) {
                upsertedObjects.setNativeHandle(0);
            }
            if (deletedObjects != null) {
                deletedObjects.setNativeHandle(0);
            }
        } else {
            // With no native snapshot, the snapshot list owns its own native data and must release
            // it.
            if (snapshotObjects != null) {
                snapshotObjects.release();
            }
        }
        // Reset so a repeated call does not free the native snapshot twice.
        nativeHandle = 0;
    }

    public void setHasPendingWrites(boolean isPendingWrites) {
        this.isPendingWrites = isPendingWrites;
    }

    public void setIsFromCloud(boolean isSourceFromCloud) {
        this.isSourceFromCloud = isSourceFromCloud;
    }

    public void setSnapshotObjects(CloudDBZoneObjectList<T> objects) {
        snapshotObjects = objects;
    }

    private native void nativeRelease(long nativeHandle);
}
