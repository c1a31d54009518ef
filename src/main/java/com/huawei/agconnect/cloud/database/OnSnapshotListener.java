package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

/**
 * Listens to the results of a subscribed query.
 *
 * @param <T> the object type of the query
 */
public interface OnSnapshotListener<T extends CloudDBZoneObject> {
    /**
     * Called with a new snapshot of the query, or with the error that stopped it.
     *
     * @param snapshot the snapshot, null on error
     * @param exception the error, null on success
     */
    void onSnapshot(CloudDBZoneSnapshot<T> snapshot, AGConnectCloudDBException exception);
}
