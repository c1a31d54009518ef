package com.huawei.agconnect.cloud.storage.internal.listener;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;

import h6.j_2;
import h6.l_2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State is a bit set held in an AtomicInteger. The COMPLETE mask covers FAILURE, SUCCESS and
 * CANCELED, and a task enters one of these only once, under lockObject.
 */
public abstract class AbstractStorageTask<TResult> extends j_2 {
    protected static final int NOT_STARTED = 0;

    protected static final int IN_PROGRESS = 1 << 0;

    protected static final int PAUSED = 1 << 1;

    protected static final int FAILURE = 1 << 2;

    protected static final int SUCCESS = 1 << 3;

    protected static final int CANCELED = 1 << 4;

    /**
     * COMPLETE is 4 | 8 | 16 = 28. isComplete tests whether any of those bits is set.
     */
    protected static final int COMPLETE = FAILURE | SUCCESS | CANCELED;

    private static final String TAG = AbstractStorageTask.class.getSimpleName();

    protected final Object lockObject;
    protected volatile TResult finalResult;
    protected volatile Exception mException;
    protected AtomicInteger currentState;
    protected Set<h6.d_2> continuations;
    protected Map<Object, h6.d_2> listenerMapping;

    public AbstractStorageTask() {
        currentState = new AtomicInteger(0);
        continuations = new CopyOnWriteArraySet<>();
        listenerMapping = new ConcurrentHashMap<>();
        lockObject = new Object();
    }

    /**
     * The completion check and the add happen under one lock, so a continuation is either queued
     * before completion or run right here, never lost in between. When it runs here, it runs on
     * the caller's thread.
     */
    public j_2 continueWithTask(h6.d_2 continuation) {
        boolean runContinue;
        synchronized (lockObject) {
            runContinue = isComplete();
            if (!runContinue) {
                continuations.add(continuation);
            }
        }

        if (runContinue) {
            continuation.onComplete(this);
        }

        return this;
    }

    public abstract boolean isPaused();

    public abstract boolean isInProgress();

    @Override
    public boolean isCanceled() {
        return (currentState.get() & CANCELED) == CANCELED;
    }

    @Override
    public boolean isComplete() {
        return (currentState.get() & COMPLETE) != 0;
    }

    @Override
    public boolean isSuccessful() {
        return (currentState.get() & SUCCESS) == SUCCESS;
    }

    /**
     * A stored exception of the requested type is rethrown unchecked. Any other stored exception
     * is only logged, and null is returned instead of the result.
     */
    public final <E extends Throwable> TResult getResultThrowException(Class<E> exceptionType) {
        if (exceptionType != null && exceptionType.isInstance(mException)) {
            throw sneakyThrow(exceptionType.cast(mException));
        } else if (mException != null) {
            Log.e(TAG, "called getResultThrowException() failed, an error occurs: ", mException);
            return null;
        } else {
            return finalResult;
        }
    }

    // Rethrows the given throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    public abstract boolean resume();

    public abstract boolean pause();

    /**
     * Returns false if the task is already terminal. The state is overwritten with CANCELED, which
     * drops any IN_PROGRESS or PAUSED bit.
     */
    public boolean cancel() {
        synchronized (lockObject) {
            if (isComplete()) {
                return false;
            }
            currentState.set(CANCELED);
            lockObject.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Each continuation runs once. Afterwards both collections are set to null, so later add or
     * remove calls on a finished task must not touch them. An exception from one callback is
     * logged and the rest still run.
     */
    private void runContinuations() {
        synchronized (lockObject) {
            if (continuations != null && continuations.size() > 0) {
                for (h6.d_2 listener : continuations) {
                    try {
                        listener.onComplete(this);
                    } catch (Exception ex) {
                        Log.e("AGC", "fail to execute continuation callback.");
                    }
                }

                // Nulling only happens when at least one continuation was queued. With none
                // queued, both collections stay in place.
                continuations = null;
                listenerMapping = null;
            }
        }
    }

    /**
     * Sets the terminal result.
     *
     * @param result value to set
     */
    public final void setResult(TResult result) {
        synchronized (lockObject) {
            if (isComplete()) {
                return;
            }
            currentState.set(SUCCESS);
            finalResult = result;
            lockObject.notifyAll();
            runContinuations();
        }
    }

    /**
     * Sets the terminal result exception.
     *
     * @param e an exception
     */
    public final void setException(Exception e) {
        synchronized (lockObject) {
            if (isComplete()) {
                return;
            }

            // A StorageException with code 11010 marks the task as canceled rather than failed. A
            // null exception leaves the state unchanged, though listeners still run.
            if (e != null) {
                if (e instanceof StorageException) {
                    int code = ((StorageException) e).getErrorCode();
                    currentState.set(code == 11010 ? CANCELED : FAILURE);
                } else {
                    currentState.set(FAILURE);
                }
            }

            this.mException = e;
            lockObject.notifyAll();
            runContinuations();
        }
    }

    public j_2 removeOnSuccessListener(h6.h_2 listener) {
        return removeListener(listener);
    }

    public j_2 removeOnFailureListener(h6.g_2 listener) {
        return removeListener(listener);
    }

    public j_2 removeOnCanceledListener(h6.e listener) {
        return removeListener(listener);
    }

    public j_2 removeOnCompleteListener(h6.f_2 listener) {
        return removeListener(listener);
    }

    public j_2 removeOnPausedListener(OnPausedListener<TResult> listener) {
        return removeListener(listener);
    }

    public j_2 removeOnProgressListener(OnProgressListener<TResult> listener) {
        return removeListener(listener);
    }

    /**
     * If the listener was never added, remove returns null and removing null from the set does
     * nothing.
     */
    private j_2 removeListener(Object listener) {
        Preconditions.requireNonNull(listener);
        h6.d_2 continuation = listenerMapping.remove(listener);
        synchronized (lockObject) {
            continuations.remove(continuation);
        }

        return this;
    }

    @Override
    public j_2 addOnSuccessListener(h6.h_2 listener) {
        // Overloads without an executor deliver on the default executor from l_2.c().
        return addOnSuccessListener(l_2.c(), listener);
    }

    @Override
    public j_2 addOnFailureListener(h6.g_2 listener) {
        return addOnFailureListener(l_2.c(), listener);
    }

    public j_2 addOnCanceledListener(h6.e listener) {
        return addOnCanceledListener(l_2.c(), listener);
    }

    @Override
    public j_2 addOnCompleteListener(h6.f_2 listener) {
        return addOnCompleteListener(l_2.c(), listener);
    }

    public j_2 addOnPausedListener(OnPausedListener<TResult> listener) {
        return addOnPausedListener(l_2.c(), listener);
    }

    public j_2 addOnProgressListener(@NonNull OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        return addOnProgressListener(l_2.c(), listener);
    }

    @Override
    public j_2 addOnSuccessListener(Executor executor, h6.h_2 listener) {
        SuccessNotifier<TResult> continuation = new SuccessNotifier<>(executor, listener);
        // The mapping is stored before the continuation is registered, so a later remove can find
        // it.
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @Override
    public j_2 addOnFailureListener(Executor executor, h6.g_2 listener) {
        FailureNotifier<TResult> continuation = new FailureNotifier<>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnCanceledListener(Executor executor, h6.e listener) {
        CanceledNotifier<TResult> continuation = new CanceledNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @Override
    public j_2 addOnCompleteListener(Executor executor, h6.f_2 listener) {
        CompleteNotifier<TResult> continuation = new CompleteNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnPausedListener(@NonNull Executor executor, OnPausedListener<TResult> listener) {
        PausedNotifier<TResult> continuation = new PausedNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnProgressListener(Executor executor, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(executor);
        ProgressNotifier<TResult> continuation = new ProgressNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    /**
     * Activity overloads also register the notifier with ActivityCallbackRegistry, tied to that
     * activity.
     */
    public j_2 addOnSuccessListener(Activity activity, h6.h_2 listener) {
        SuccessNotifier<TResult> continuation = new SuccessNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnFailureListener(Activity activity, h6.g_2 listener) {
        FailureNotifier<TResult> continuation = new FailureNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnPausedListener(@NonNull Activity activity, OnPausedListener<TResult> listener) {
        PausedNotifier<TResult> continuation = new PausedNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @NonNull
    public j_2 addOnProgressListener(Activity activity, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(activity);
        ProgressNotifier<TResult> continuation = new ProgressNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnCanceledListener(Activity activity, h6.e listener) {
        CanceledNotifier<TResult> continuation = new CanceledNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public j_2 addOnCompleteListener(Activity activity, h6.f_2 listener) {
        CompleteNotifier<TResult> continuation = new CompleteNotifier<TResult>(l_2.c(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }
}
