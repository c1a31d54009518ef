/*
 * Adapts an OnCompleteListener to a task callback that fires on any terminal state, whether
 * success, failure or cancellation, running the listener on the supplied executor unless cancel()
 * has detached it.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

/**
 * The notifier that calls back when the task is completed
 *
 */
public class CompleteNotifier<TResult> implements TaskCallback {
    private final Object lock = new Object();
    Executor executor;
    private OnCompleteListener completeListener;

    public CompleteNotifier(Executor executor, OnCompleteListener completeListener) {
        this.completeListener = completeListener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final ResultTask task) {
        // isComplete covers all three terminal states, so this notifier fires however the task
        // ended; a paused or running task schedules nothing.
        if (task.isComplete()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (completeListener != null) {
                            // The task is unregistered through AgcActiveTaskManager before the
                            // listener is told, and only while a listener is still attached.
                            if (task instanceof AbstractStorageTask) {
                                StorageTask storageTask = (StorageTask) task;
                                AgcActiveTaskManager.getInstance().unRegister(storageTask);
                            }
                            completeListener.onComplete(task);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            completeListener = null;
        }
    }
}
