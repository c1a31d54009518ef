package com.huawei.agconnect.cloud.storage.core;

/**
 * Listener called when a storage task is paused.
 *
 * @param <TResult> the snapshot type of the task
 */
public interface OnPausedListener<TResult> {
    /**
     * Called with a snapshot of the task taken when it was paused.
     *
     * @param state the task snapshot
     */
    void onPaused(TResult state);
}
