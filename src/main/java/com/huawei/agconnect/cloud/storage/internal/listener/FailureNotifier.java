/*
 * Adapts an OnFailureListener to a task callback that reacts whenever the task holds an exception,
 * running the listener on the supplied executor. For storage tasks a canceled state suppresses the
 * listener but still unregisters the task, so a cancellation reported through an exception does
 * not reach onFailure.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.OnFailureListener;
import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

/**
 * A notifier that is invoked when a task has failed
 *
 */
public class FailureNotifier<TResult> implements TaskCallback {
    private final Object lock = new Object();
    private Executor executor;
    private OnFailureListener failureListener;

    public FailureNotifier(Executor executor, OnFailureListener failureListener) {
        this.failureListener = failureListener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final ResultTask task) {
        // The trigger is the stored exception, not the state bits; in AbstractStorageTask a
        // canceled StorageException also stores one.
        if (task.getException() != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (failureListener != null) {
                            if (task instanceof AbstractStorageTask) {
                                StorageTask storageTask = (StorageTask) task;
                                // State and exception are read again when the runnable runs on the
                                // executor; a task canceled with ERROR_CANCELED skips onFailure,
                                // yet the unregister below happens either way.
                                if (!storageTask.isCanceled() && task.getException() != null) {
                                    failureListener.onFailure(task.getException());
                                }
                                AgcActiveTaskManager.getInstance().unRegister(storageTask);
                            } else {
                                failureListener.onFailure(task.getException());
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            failureListener = null;
        }
    }

}
