package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

/**
 * A notifier that is invoked when a storage task has been paused
 *
 */
public class PausedNotifier<TResult> implements TaskCallback {
    private final Object lock = new Object();
    Executor executor;
    private OnPausedListener<TResult> pausedListener;

    public PausedNotifier(Executor executor, OnPausedListener listener) {
        this.pausedListener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final ResultTask task) {
        // Only StorageTask instances can report a paused state. Other tasks are ignored.
        if (task instanceof StorageTask) {
            final StorageTask storageTask = (StorageTask) task;
            if (storageTask.isPaused()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The null check and the callback run under the lock, so a concurrent
                        // cancel() cannot clear the listener between the check and the call.
                        synchronized (lock) {
                            if (pausedListener != null) {
                                pausedListener.onPaused((TResult) storageTask.getTimePointState());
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
            pausedListener = null;
        }
    }
}
