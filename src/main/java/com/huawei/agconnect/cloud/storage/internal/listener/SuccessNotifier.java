package com.huawei.agconnect.cloud.storage.internal.listener;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import h6.j_2;

import java.util.concurrent.Executor;

public class SuccessNotifier<TResult> implements h6.d_2 {
    private final Object lock = new Object();
    private h6.h_2 listener;
    private Executor executor;

    public SuccessNotifier(Executor executor, h6.h_2 listener) {
        this.listener = listener;
        this.executor = executor;

    }

    @Override
    public final void onComplete(final j_2 result) {
        if (result.isSuccessful()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The null check and the callback run under the lock, so cancel cannot clear
                    // the listener between the check and the call.
                    synchronized (lock) {
                        if (listener != null) {
                            if (result instanceof BaseStorageTask) {

                                final StorageTask task = (StorageTask) result;

                                // A successful storage task is dropped from the active task
                                // registry before the listener hears of it.
                                AgcActiveTaskManager.getInstance().unRegister(task);
                            }
                            // Failed results never reach this point, so getResult is only read
                            // after success.
                            listener.onSuccess(result.getResult());
                        }
                    }

                }
            });
        }
    }

    /**
     * Cancel waits for any callback already holding the lock, so once it returns no further
     * success callback runs.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

}
