/*
 * Base for storage tasks that end once, with a result, an exception or cancellation, and then
 * notify registered callbacks. Each add-listener method wraps the listener in a notifier, records
 * it in listenerMapping so it can be removed later, and hands it to continueWithTask, which either
 * queues it or calls it at once if the task is already terminal. cancel, setResult and
 * setException set a terminal state under lockObject, wake waiters and run the queued notifiers;
 * once a terminal state is set, later calls return without effect. Pausing, resuming and the
 * in-progress and paused queries are left to subclasses.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;

import tasks.OnCanceledListener;
import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.TaskCallback;
import tasks.TaskExecutors;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractStorageTask<TResult> extends ResultTask {
    /**
     * States are distinct bits so terminal states can be tested with one mask; the methods in this
     * class replace the state with a single value rather than combining bits.
     */
    protected static final int NOT_STARTED = 0;

    protected static final int IN_PROGRESS = 1 << 0;

    protected static final int PAUSED = 1 << 1;

    protected static final int FAILURE = 1 << 2;

    protected static final int SUCCESS = 1 << 3;

    protected static final int CANCELED = 1 << 4;

    /**
     * COMPLETE is 4 | 8 | 16 = 28, so isComplete is true for FAILURE, SUCCESS or CANCELED and
     * false for NOT_STARTED 0, IN_PROGRESS 1 and PAUSED 2.
     */
    protected static final int COMPLETE = FAILURE | SUCCESS | CANCELED;

    private static final String TAG = AbstractStorageTask.class.getSimpleName();

    /**
     * lockObject guards the terminal transition together with adding and running continuations,
     * and is the monitor notified when the task ends.
     */
    protected final Object lockObject;
    protected volatile TResult finalResult;
    protected volatile Exception mException;
    protected AtomicInteger currentState;
    /**
     * continuations holds notifiers waiting for completion; listenerMapping maps each user
     * listener to its notifier so the remove methods can find it.
     */
    protected Set<TaskCallback> continuations;
    protected Map<Object, TaskCallback> listenerMapping;

    public AbstractStorageTask() {
        currentState = new AtomicInteger(NOT_STARTED);
        continuations = new CopyOnWriteArraySet<>();
        listenerMapping = new ConcurrentHashMap<>();
        lockObject = new Object();
    }

    /**
     * Checking completion and adding under the same lock as runContinuations means a callback is
     * either queued before the notifiers run, and run by them, or sees the task complete and is
     * called here on the caller's thread, outside the lock; it is never missed or run twice.
     */
    public ResultTask continueWithTask(TaskCallback continuation) {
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
     * With a matching exceptionType the stored exception is rethrown; with any other stored
     * exception it is logged and null is returned; with none, finalResult is returned, which stays
     * null until setResult runs. Example: StorageException.class with a stored StorageException
     * throws it, while StorageException.class with a stored IllegalStateException logs and returns
     * null.
     */
    public final <E extends Throwable> TResult getResultThrowException(Class<E> exceptionType) {
        if (exceptionType != null && exceptionType.isInstance(mException)) {
            // sneakyThrow never returns normally; writing throw before it lets the method end here
            // without a return value.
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
     * Returns false if the task already reached any terminal state; otherwise marks it CANCELED,
     * wakes threads waiting on lockObject and runs the queued notifiers while still holding the
     * lock.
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
     * Each continuation runs once. Afterwards both collections are emptied; a listener added later
     * runs at once. An exception from one callback is logged and the rest still run.
     */
    private void runContinuations() {
        synchronized (lockObject) {
            if (continuations != null && continuations.size() > 0) {
                for (TaskCallback listener : continuations) {
                    try {
                        // This runs on the completing thread with lockObject held;
                        // CanceledNotifier, CompleteNotifier, FailureNotifier and PausedNotifier
                        // only test the task here and hand the listener call to their executor.
                        listener.onComplete(this);
                    } catch (Exception ex) {
                        Log.e("AGC", "fail to execute continuation callback.");
                    }
                }

                continuations.clear();
                listenerMapping.clear();
            }
        }
    }

    /**
     * Sets the terminal result.
     *
     * @param result value to set
     */
    public final void setResult(TResult result) {
        // The first terminal call wins: a result arriving after cancel() or setException is
        // dropped and the task keeps its earlier state.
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

            // A StorageException carrying ERROR_CANCELED marks the task CANCELED instead of
            // FAILURE while the exception is still stored, so CanceledNotifier fires and
            // FailureNotifier sees the exception but skips its listener.
            if (e != null) {
                if (e instanceof StorageException) {
                    int code = ((StorageException) e).getErrorCode();
                    currentState.set(code == StorageException.ERROR_CANCELED ? CANCELED : FAILURE);
                } else {
                    currentState.set(FAILURE);
                }
            }

            this.mException = e;
            lockObject.notifyAll();
            runContinuations();
        }
    }

    public ResultTask removeOnSuccessListener(OnSuccessListener listener) {
        return removeListener(listener);
    }

    public ResultTask removeOnFailureListener(OnFailureListener listener) {
        return removeListener(listener);
    }

    public ResultTask removeOnCanceledListener(OnCanceledListener listener) {
        return removeListener(listener);
    }

    public ResultTask removeOnCompleteListener(OnCompleteListener listener) {
        return removeListener(listener);
    }

    public ResultTask removeOnPausedListener(OnPausedListener<TResult> listener) {
        return removeListener(listener);
    }

    public ResultTask removeOnProgressListener(OnProgressListener<TResult> listener) {
        return removeListener(listener);
    }

    /**
     * The notifier is found by the listener object itself; an unknown listener yields null and
     * removing it changes nothing. If one listener was added twice, only the notifier from the
     * latest add is mapped and removed, and a notifier already handed to its executor still runs.
     */
    private ResultTask removeListener(Object listener) {
        Preconditions.requireNonNull(listener);
        TaskCallback continuation = listenerMapping.remove(listener);
        synchronized (lockObject) {
            continuations.remove(continuation);
        }

        return this;
    }

    @Override
    public ResultTask addOnSuccessListener(OnSuccessListener listener) {
        // Overloads without an executor deliver on TaskExecutors.defaultExecutor().
        return addOnSuccessListener(TaskExecutors.defaultExecutor(), listener);
    }

    @Override
    public ResultTask addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.defaultExecutor(), listener);
    }

    public ResultTask addOnCanceledListener(OnCanceledListener listener) {
        return addOnCanceledListener(TaskExecutors.defaultExecutor(), listener);
    }

    @Override
    public ResultTask addOnCompleteListener(OnCompleteListener listener) {
        return addOnCompleteListener(TaskExecutors.defaultExecutor(), listener);
    }

    public ResultTask addOnPausedListener(OnPausedListener<TResult> listener) {
        return addOnPausedListener(TaskExecutors.defaultExecutor(), listener);
    }

    /**
     * Only the progress variants check their arguments here; the other add methods fail at
     * listenerMapping.put with NullPointerException for a null listener, because ConcurrentHashMap
     * rejects null keys.
     */
    public ResultTask addOnProgressListener(@NonNull OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        return addOnProgressListener(TaskExecutors.defaultExecutor(), listener);
    }

    /**
     * Each add method records the mapping before queuing the notifier, so the matching remove
     * method works as soon as the add returns.
     */
    @Override
    public ResultTask addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        SuccessNotifier<TResult> continuation = new SuccessNotifier<>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @Override
    public ResultTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        FailureNotifier<TResult> continuation = new FailureNotifier<>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        CanceledNotifier<TResult> continuation = new CanceledNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @Override
    public ResultTask addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        CompleteNotifier<TResult> continuation = new CompleteNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnPausedListener(@NonNull Executor executor, OnPausedListener<TResult> listener) {
        PausedNotifier<TResult> continuation = new PausedNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnProgressListener(Executor executor, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(executor);
        ProgressNotifier<TResult> continuation = new ProgressNotifier<TResult>(executor, listener);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    /**
     * Activity variants use the default executor and also register the notifier with
     * ActivityCallbackRegistry before following the same map-then-queue path.
     */
    public ResultTask addOnSuccessListener(Activity activity, OnSuccessListener listener) {
        SuccessNotifier<TResult> continuation = new SuccessNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        FailureNotifier<TResult> continuation = new FailureNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnPausedListener(@NonNull Activity activity, OnPausedListener<TResult> listener) {
        PausedNotifier<TResult> continuation = new PausedNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    @NonNull
    public ResultTask addOnProgressListener(Activity activity, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(activity);
        ProgressNotifier<TResult> continuation = new ProgressNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        CanceledNotifier<TResult> continuation = new CanceledNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }

    public ResultTask addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        CompleteNotifier<TResult> continuation = new CompleteNotifier<TResult>(TaskExecutors.defaultExecutor(), listener);
        ActivityCallbackRegistry.register(activity, continuation);
        listenerMapping.put(listener, continuation);
        return continueWithTask(continuation);
    }
}
