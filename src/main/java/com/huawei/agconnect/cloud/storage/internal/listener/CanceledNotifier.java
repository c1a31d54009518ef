package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import h6.j_2;

import java.util.concurrent.Executor;

/**
 * A notifier that is invoked when a task has been canceled
 *
 */
public class CanceledNotifier<TResult> implements h6.d_2 {
    /**
     * Holding the lock makes delivery and cancel() mutually exclusive, so a listener cleared by
     * cancel() is never called afterwards.
     */
    private final Object lock = new Object();
    private Executor executor;
    private h6.e canceledListener;

    public CanceledNotifier(Executor executor, h6.e canceledListener) {
        this.canceledListener = canceledListener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final j_2 task) {
        // Only a canceled task posts work. The task is unregistered from the active manager just
        // before the listener runs, and only if the listener is still set.
        if (task.isCanceled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (canceledListener != null) {
                            if (task instanceof AbstractStorageTask) {
                                StorageTask storageTask = (StorageTask) task;
                                AgcActiveTaskManager.getInstance().unRegister(storageTask);
                            }
                            canceledListener.a();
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
