/*
 * Delivers a successful task's result to an OnSuccessListener on the given executor and ignores
 * failed tasks. Before calling the listener, it removes a storage task from AgcActiveTaskManager.
 * cancel detaches the listener, so a callback that has not yet run is dropped.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.TaskCallback;

import java.util.concurrent.Executor;

public class SuccessNotifier<TResult> implements TaskCallback {
    private final Object lock = new Object();
    private OnSuccessListener listener;
    private Executor executor;

    public SuccessNotifier(Executor executor, OnSuccessListener listener) {
        this.listener = listener;
        this.executor = executor;

    }

    @Override
    public final void onComplete(final ResultTask result) {
        if (result.isSuccessful()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            // Unregistering happens only while a listener is still attached and
                            // under the lock, so after cancel the task is not unregistered here.
                            if (result instanceof StorageTask) {

                                final StorageTask task = (StorageTask) result;

                                AgcActiveTaskManager.getInstance().unRegister(task);
                            }
                            listener.onSuccess(result.getResult());
                        }
                    }

                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

}
