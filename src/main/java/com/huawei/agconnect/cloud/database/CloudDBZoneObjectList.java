package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * CloudDBZoneObjectList consists of a set of {@link CloudDBZoneObject} subtype objects backed by
 * a native object list.
 *
 * <p>Users can call {@link #get(int)}, {@link #next()}, {@link #hasNext()}, {@link #size()} to
 * locate an object and return it, or iterate through all objects.
 */
public class CloudDBZoneObjectList<E extends CloudDBZoneObject> {
    private static final String TAG = CloudDBZoneObjectList.class.getSimpleName();

    private long mNativeObjectListHandle = 0;
    private String mRegionName;

    private int pos = 0;

    private CloudDBZoneObjectList() {}

    /**
     * The native list is built from objectPtr at once; release() must be called to free it.
     */
    public CloudDBZoneObjectList(String regionName, long objectPtr) {
        mRegionName = regionName;
        mNativeObjectListHandle = nativeCreate(objectPtr);
    }

    private static native long nativeCreate(long objectPtr);

    private native void nativeGet(long objectListPtr, int key, List<E> cloudDBZoneObjectList)
            throws AGConnectCloudDBException;

    private static native boolean nativeRelease(long objectListPtr);

    private native int nativeSize(long objectListPtr);

    /**
     * Get the CloudDBZoneObject at the given position in {@link CloudDBZoneObjectList}.
     *
     * @param key the position of the object in the list
     * @return an instance of {@link CloudDBZoneObject} subtype, or null if none is found
     * @throws AGConnectCloudDBException CloudDB exception
     */
    public E get(int key) throws AGConnectCloudDBException {
        // A handle of 0 means the list was released or never set.
        if (mNativeObjectListHandle == 0) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        if (mRegionName.isEmpty()) {
            throw new IllegalStateException("Region name is empty.");
        }
        List<E> cloudDBZoneObjectList = new ArrayList<>(1);

        // Native code appends at most one element; an empty list means nothing was found at key
        // and leads to a null return.
        nativeGet(mNativeObjectListHandle, key, cloudDBZoneObjectList);
        Log.i(TAG, "get: after nativeGetObjectFromCursor.");

        if (cloudDBZoneObjectList.isEmpty()) {
            Log.w(TAG, "get: cloudDBZoneObjectList is empty.");
            return null;
        }
        return cloudDBZoneObjectList.get(0);
    }

    /**
     * Get native object handle.
     *
     * @return native object handle.
     */
    public long getObjectListHandle() {
        return mNativeObjectListHandle;
    }

    /**
     * Check if there is a next element, which can be accessed by {@link #next()}.
     *
     * @return tell if there is a next element in the object
     */
    public boolean hasNext() {
        if (mNativeObjectListHandle == 0) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        // Size is asked of native code on each call instead of being cached.
        return pos < size();
    }

    /**
     * Get the next {@link CloudDBZoneObject} subtype object and advance the position.
     *
     * @return a {@link CloudDBZoneObject} subtype object
     * @throws AGConnectCloudDBException CloudDB exception
     */
    public E next() throws AGConnectCloudDBException {
        if (mNativeObjectListHandle == 0) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        int size = size();
        if (pos >= size) {
            Log.w(TAG, "next: there is no next element, size: " + size + " pos: " + pos);
            throw new NoSuchElementException("There is no next element.");
        }

        // pos advances before get runs, so if get throws, that element is skipped on the next
        // call.
        int current = pos;
        pos++;

        return get(current);
    }

    /**
     * Released the CloudDBZoneObjectList native object.
     *
     * @return whether the CloudDBZoneObjectList native object is released.
     */
    public boolean release() {
        boolean isReleased = true;
        if (mNativeObjectListHandle != 0) {
            // The handle is zeroed even when native release reports failure, so later calls throw
            // instead of touching the old handle. Calling this twice returns true the second time.
            isReleased = nativeRelease(mNativeObjectListHandle);
            mNativeObjectListHandle = 0;
        }
        return isReleased;
    }

    /**
     * Set native object handle
     *
     * @param nativeObjectHandle native object handle
     */
    public void setNativeHandle(long nativeObjectHandle) {
        // Replaces the handle without releasing the previous one and does not reset the iteration
        // position.
        mNativeObjectListHandle = nativeObjectHandle;
    }

    /**
     * Get the length of the CloudDBZoneObjectList.
     *
     * @return the length of the CloudDBZoneObjectList
     */
    public int size() {
        if (mNativeObjectListHandle == 0) {
            throw new IllegalStateException("Native handle is invalid.");
        }
        return nativeSize(mNativeObjectListHandle);
    }
}
