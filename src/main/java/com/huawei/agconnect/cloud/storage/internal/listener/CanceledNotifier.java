/*
 * Adapts an OnCanceledListener to a task callback: when the task reports cancellation, the
 * listener is called on the given executor, unless cancel() has detached it first.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.OnCanceledListener;
import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

/**
 * A notifier that is invoked when a task has been canceled
 *
 */
public class CanceledNotifier<TResult> implements TaskCallback {
    private final Object lock = new Object();
    private Executor executor;
    private OnCanceledListener canceledListener;

    public CanceledNotifier(Executor executor, OnCanceledListener canceledListener) {
        this.canceledListener = canceledListener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final ResultTask task) {
        // Success or failure schedules nothing here; only a canceled task leads to a runnable on
        // the executor.
        if (task.isCanceled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // A storage task is passed to AgcActiveTaskManager.unRegister before the
                        // listener runs; once cancel() has cleared the listener, both steps are
                        // skipped.
                        if (canceledListener != null) {
                            if (task instanceof AbstractStorageTask) {
                                StorageTask storageTask = (StorageTask) task;
                                AgcActiveTaskManager.getInstance().unRegister(storageTask);
                            }
                            canceledListener.onCanceled();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            canceledListener = null;
        }
    }
}
