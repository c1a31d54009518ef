package com.huawei.agconnect.cloud.storage.core;

/**
 * Listener called while a storage task transfers bytes.
 *
 * @param <TResult> the snapshot type of the task
 */
public interface OnProgressListener<TResult> {
    /**
     * Called with a snapshot of the task's progress.
     *
     * @param state the task snapshot
     */
    void onProgress(TResult state);
}
