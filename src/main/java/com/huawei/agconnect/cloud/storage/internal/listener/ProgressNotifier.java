/*
 * Relays progress from a storage task to an OnProgressListener on a chosen executor. While the
 * task is still in progress, each onComplete call posts one callback carrying the task's current
 * state snapshot. cancel detaches the listener under the same lock the callback uses.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

public class ProgressNotifier<TResult> implements TaskCallback {

    private final Object lock = new Object();

    Executor executor;

    private OnProgressListener<TResult> listener;

    public ProgressNotifier(Executor executor, OnProgressListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(final ResultTask task) {
        // Tasks of other types, and storage tasks no longer in progress, produce no callback.
        if (task instanceof StorageTask) {
            final StorageTask storageTask = (StorageTask) task;

            if (storageTask.isInProgress()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs, under the lock, so a cancel
                        // before that point suppresses the callback even if it was already queued.
                        synchronized (lock) {
                            if (listener != null) {
                                // The snapshot is cast unchecked to TResult, so the listener's
                                // type must match what getTimePointState returns.
                                listener.onProgress((TResult) storageTask.getTimePointState());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }
}
