package com.huawei.agconnect.cloud.storage.core.net.common;

import com.huawei.agconnect.cloud.storage.core.StorageReference;

/**
 * Per-operation request state: the reference the requests are made for and the number of
 * attempts left.
 */
public class NetworkCallback {
    /**
     * Attempts left. The tasks count it down after each failed attempt; a host switch on the last
     * attempt adds one.
     */
    public int retryCount;

    private final StorageReference reference;

    /**
     * Each task's run loop makes its own callback; the count is a plain field without locking.
     */
    public NetworkCallback(StorageReference reference, int retryTimes) {
        this.reference = reference;
        // A value of 0 or less does not stop the first attempt of a stream download.
        this.retryCount = retryTimes;
    }

    /**
     * Returns the reference the requests are made for.
     *
     * @return the storage reference
     */
    public StorageReference getRequestContext() {
        return reference;
    }

    /**
     * Returns the attempts left.
     *
     * @return attempts left
     */
    public int getRetryTimes() {
        return retryCount;
    }

    /**
     * Grants one more attempt, used after switching to another host.
     */
    public void increaseRetryTimes() {
        retryCount++;
    }

    /**
     * Called when a request got a successful answer; the host it went to is kept as it is.
     */
    public void onRequestSuccess() {
    }
}
