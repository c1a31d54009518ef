/*
 * Base class for storage operations built on AbstractStorageTask: subclasses supply run, schedule,
 * the result snapshot and optional hooks, and this class adds null-checked, chainable listener
 * registration, state tracking and derived continuation tasks. State lives in the inherited
 * currentState; setInPaused, setInProgress and setInSucceed overwrite it and then, under
 * lockObject, call the matching notifiers held in continuations. continueWith, continueWithTask
 * and onSuccessTask each return a task fed by a TaskCompletionSource that a complete listener on
 * this task settles. Once the task is complete, getResult builds the snapshot from
 * timePointStateImpl and caches it. start registers the task with AgcActiveTaskManager and then
 * schedules it; pause and cancel go through the onPaused and onCanceled hooks; resume clears state
 * and schedules again.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.huawei.agconnect.cloud.storage.core.net.common.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.listener.AbstractStorageTask;
import com.huawei.agconnect.cloud.storage.internal.listener.CompleteNotifier;
import com.huawei.agconnect.cloud.storage.internal.listener.PausedNotifier;
import com.huawei.agconnect.cloud.storage.internal.listener.ProgressNotifier;
import com.huawei.agconnect.cloud.storage.internal.listener.SuccessNotifier;

import tasks.CancellationToken;
import tasks.CancellationTokenSource;
import tasks.Continuation;
import tasks.OnCanceledListener;
import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.SuccessContinuation;
import tasks.TaskCallback;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

import java.util.concurrent.Executor;

/**
 * TResult must implement ErrorResult so getResult can tell a failed snapshot from a good one by
 * its getError value.
 */
public abstract class StorageTask<TResult extends StorageTask.ErrorResult>
    extends AbstractStorageTask<TResult> {

    private static final String TAG = "StorageTask";

    /**
     * Not assigned in this class; getStorage and TimePointStateBase.getStorage return it as is, so
     * it stays null until a subclass sets it.
     */
    protected StorageReference reference;

    /**
     * Taken from the shared ReferenceConfig instance once, when the task object is constructed.
     */
    protected ReferenceConfig referenceConfig = ReferenceConfig.getInstance();

    protected int retryTimes;

    /**
     * Each add overload checks every argument with Preconditions before delegating, so a null
     * fails here rather than inside the superclass. It returns this typed as StorageTask, so
     * registrations can be chained.
     */
    @Override
    public StorageTask<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(activity);
        super.addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCanceledListener(OnCanceledListener listener) {
        Preconditions.requireNonNull(listener);
        super.addOnCanceledListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(listener);
        super.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(OnCompleteListener listener) {
        Preconditions.requireNonNull(listener);
        super.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(listener);
        super.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        Preconditions.requireNonNull(listener);
        super.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnPausedListener(Activity activity, OnPausedListener<TResult> listener) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(listener);
        super.addOnPausedListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnPausedListener(OnPausedListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        super.addOnPausedListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnProgressListener(Activity activity, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(listener);
        super.addOnProgressListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnProgressListener(OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(listener);
        super.addOnProgressListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Activity activity, OnSuccessListener listener) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(listener);
        super.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener listener) {
        Preconditions.requireNonNull(listener);
        super.addOnSuccessListener(listener);
        return this;
    }

    /**
     * The executor overloads follow the same pattern; the order of the checks only decides which
     * null argument is reported first.
     */
    @Override
    public StorageTask<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(executor);
        super.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(executor);
        super.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        Preconditions.requireNonNull(listener);
        Preconditions.requireNonNull(executor);
        super.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnPausedListener(Executor executor, OnPausedListener<TResult> listener) {
        Preconditions.requireNonNull(executor);
        Preconditions.requireNonNull(listener);
        super.addOnPausedListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnProgressListener(Executor executor, OnProgressListener<TResult> listener) {
        Preconditions.requireNonNull(executor);
        Preconditions.requireNonNull(listener);
        super.addOnProgressListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        Preconditions.requireNonNull(executor);
        Preconditions.requireNonNull(listener);
        super.addOnSuccessListener(executor, listener);
        return this;
    }

    /**
     * Non-static inner class, so each snapshot is bound to the task that created it; getTask and
     * getStorage read through that enclosing instance.
     */
    public class TimePointStateBase implements ErrorResult {
        private final Exception error;
        public TimePointStateBase(Exception exception) {
            // With no explicit exception, the error is derived from the task: a canceled task gets
            // ERROR_CANCELED, a task holding an exception gets ERROR_UNKNOWN, and otherwise it
            // stays null, which getResult treats as success.
            if (exception == null) {
                StorageException storageException = null;
                if (StorageTask.this.isCanceled()) {
                    storageException = StorageException.fromErrorStatus(StorageException.ERROR_CANCELED);
                } else if (StorageTask.this.getException() != null) {
                    // The task's own exception is not kept here, only a generic status; a subclass
                    // that wants the real cause must pass it to this constructor.
                    storageException = StorageException.fromErrorStatus(StorageException.ERROR_UNKNOWN);
                }
                this.error = storageException;
            } else {
                this.error = exception;
            }
        }

        /**
         * Uses getTask().getStorage(), the reference field of the enclosing task.
         */
        public StorageReference getStorage() {
            return getTask().getStorage();
        }

        @Override
        public Exception getError() {
            return error;
        }

        public StorageTask<TResult> getTask() {
            return StorageTask.this;
        }
    }

    /**
     * Builds a new snapshot of the task's current state; callers reach it through timePointState,
     * which holds lockObject while it runs.
     */
    @VisibleForTesting
    public abstract TResult timePointStateImpl();

    /**
     * getError returns null when the snapshot represents a successful outcome.
     */
    public interface ErrorResult {
        public Exception getError();
    }

    /**
     * The overloads without an executor run the continuation on TaskExecutors.defaultExecutor().
     */
    @Override
    public ResultTask continueWith(Continuation continuation) {
        Preconditions.requireNonNull(continuation);
        return continueWithImpl(TaskExecutors.defaultExecutor(), continuation);
    }

    @Override
    public ResultTask continueWith(Executor executor, Continuation continuation) {
        Preconditions.requireNonNull(continuation);
        Preconditions.requireNonNull(executor);
        return continueWithImpl(executor, continuation);
    }

    @Override
    public ResultTask continueWithTask(Continuation continuation) {
        Preconditions.requireNonNull(continuation);
        return continueWithTaskImpl(TaskExecutors.defaultExecutor(), continuation);
    }

    @Override
    public ResultTask continueWithTask(Executor executor, Continuation continuation) {
        Preconditions.requireNonNull(continuation);
        return continueWithTaskImpl(executor, continuation);
    }

    /**
     * The TaskCallback form adds only a null check; chaining is left to the superclass.
     */
    @Override
    public ResultTask continueWithTask(TaskCallback callback) {
        Preconditions.requireNonNull(callback);
        return super.continueWithTask(callback);
    }

    /**
     * Use this method to get the task result.
     * <p>
     * If the task ended with an error, the error is logged and null is returned.
     *
     * @return task result of specific type, or null if an error occurred.
     * @throws IllegalStateException if no result is available yet.
     */
    @Override
    public TResult getResult() {
        if (getFinalResult() == null) {
            throw new IllegalStateException();
        }
        // getFinalResult returns a cached snapshot once built, so every call after completion sees
        // the same object and the same error.
        Exception error = getFinalResult().getError();
        if (error != null) {
            Log.e(TAG, "called getResult() failed, an error occurs: ", error);
            return null;
        }
        return getFinalResult();
    }

    /**
     * True when the paused bit is set or the superclass reports the task as canceled.
     */
    public boolean isStopState() {
        return isPaused() || isCanceled();
    }

    /**
     * Tests a given value by plain equality, not by bit mask: PAUSED or CANCELED gives true, while
     * IN_PROGRESS, SUCCESS or any value combining several flags gives false.
     */
    public boolean isStopState(int targetState) {
        return targetState == PAUSED || targetState == CANCELED;
    }

    /**
     * Passes the continuation to successTaskImpl with the default executor.
     */
    @Override
    public ResultTask onSuccessTask(SuccessContinuation successContinuation) {
        return successTaskImpl(TaskExecutors.defaultExecutor(), successContinuation);
    }

    @Override
    public ResultTask onSuccessTask(Executor executor, SuccessContinuation successContinuation) {
        return successTaskImpl(executor, successContinuation);
    }

    /**
     * The remove overloads delegate without argument checks and return this for chaining.
     */
    @Override
    public StorageTask<TResult> removeOnCanceledListener(OnCanceledListener listener) {
        super.removeOnCanceledListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> removeOnCompleteListener(OnCompleteListener listener) {
        super.removeOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> removeOnFailureListener(OnFailureListener listener) {
        super.removeOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> removeOnPausedListener(OnPausedListener<TResult> listener) {
        super.removeOnPausedListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> removeOnProgressListener(OnProgressListener<TResult> listener) {
        super.removeOnProgressListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> removeOnSuccessListener(OnSuccessListener listener) {
        super.removeOnSuccessListener(listener);
        return this;
    }

    /**
     * Returns null while the task is unfinished and caches nothing then, so a later call after
     * completion still builds the snapshot; once built it is reused for the task's lifetime.
     */
    private TResult getFinalResult() {
        if (finalResult == null) {
            if (isComplete()) {
                if (finalResult == null) {
                    finalResult = timePointState();
                }
            } else {
                return null;
            }
        }
        return finalResult;
    }

    /**
     * The continuation runs for success and for failure; only a canceled task skips it and settles
     * the derived task with ERROR_CANCELED. Whatever then returns becomes the result, and an
     * exception it throws fails the derived task.
     */
    private <TContinuationResult> ResultTask continueWithImpl(Executor executor, Continuation continuation) {
        final TaskCompletionSource<TContinuationResult> taskSource = new TaskCompletionSource<>();
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public void onComplete(ResultTask task) {
                if (task.isCanceled()) {
                    taskSource.setException(StorageException.fromErrorStatus(StorageException.ERROR_CANCELED));
                } else {
                    try {
                        // then receives this task itself, not the snapshot, so the continuation
                        // can inspect state and exception directly.
                        final TContinuationResult result = (TContinuationResult) continuation.then(StorageTask.this);
                        taskSource.setResult(result);
                    } catch (Exception e) {
                        taskSource.setException(e);
                    }
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Unlike continueWithImpl, the continuation runs even when this task was canceled. It must
     * return a task, and the derived task settles only when that returned task completes.
     */
    private <TContinuationResult> ResultTask continueWithTaskImpl(Executor executor, Continuation continuation) {
        // The token comes from a new source that is not kept anywhere, so nothing in this class
        // can cancel the derived task through it.
        final CancellationToken cancellationToken = new CancellationTokenSource().getToken();
        final TaskCompletionSource<TContinuationResult> taskSource = new
            TaskCompletionSource<TContinuationResult>(cancellationToken);
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public void onComplete(ResultTask task1) {
                ResultTask finalResult;
                try {
                    finalResult = (ResultTask) continuation.then(StorageTask.this);
                } catch (Exception e) {
                    taskSource.setException(e);
                    return;
                }
                // A continuation that returns null fails the derived task with a
                // NullPointerException instead of leaving it unsettled.
                if (finalResult == null) {
                    taskSource.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                finalResult.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(ResultTask task) {
                        judgeComplete(finalResult, taskSource);
                    }
                });
            }
        });
        return taskSource.getTask();
    }

    /**
     * Copies the outcome of a finished task into taskSource: success passes its result,
     * cancellation becomes ERROR_CANCELED, and any other failure passes the task's own exception.
     */
    final  <TContinuationResult> void judgeComplete(ResultTask finalResult,
                                                    TaskCompletionSource<TContinuationResult> taskSource) {
        if (finalResult.isSuccessful()) {
            TContinuationResult result = (TContinuationResult) finalResult.getResult();
            taskSource.setResult(result);
        } else {
            Exception exception = finalResult.isCanceled()
                ? StorageException.fromErrorStatus(StorageException.ERROR_CANCELED)
                : finalResult.getException();
            taskSource.setException(exception);
        }
    }

    /**
     * Chains a continuation that runs only after success; setup mirrors continueWithTaskImpl,
     * including the unshared cancellation token.
     */
    private <TContinuationResult> ResultTask successTaskImpl(
        Executor executor, SuccessContinuation successContinuation) {
        final CancellationToken cancellationToken = new CancellationTokenSource().getToken();
        final TaskCompletionSource<TContinuationResult> taskSource = new
            TaskCompletionSource<TContinuationResult>(cancellationToken);
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public void onComplete(ResultTask task) {
                // A failed or canceled task passes its outcome on; a successful one runs the
                // success continuation, and the derived task settles with the task it returns.
                if (!task.isSuccessful()) {
                    judgeComplete(task, taskSource);
                    return;
                }
                final ResultTask finalResult;
                try {
                    // The continuation gets the snapshot from getResult, not the task; getResult
                    // logs and yields null when the snapshot carries an error.
                    finalResult = successContinuation.then(StorageTask.this.getResult());
                } catch (Exception e) {
                    taskSource.setException(e);
                    return;
                }
                if (finalResult == null) {
                    taskSource.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                finalResult.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(ResultTask task) {
                        judgeComplete(finalResult, taskSource);
                    }
                });
            }
        });
        return taskSource.getTask();
    }

    /**
     * Runs both complete and paused notifiers, so complete listeners also fire on every pause.
     * Each callback is called inline while lockObject is held; one that throws is logged and the
     * loop moves on to the rest.
     */
    private void runPausedExecuteResult() {
        synchronized (lockObject) {
            if (continuations == null || continuations.size() <= 0) {
                return;
            }
            for (TaskCallback callback : continuations) {
                if (callback instanceof CompleteNotifier || callback instanceof PausedNotifier) {
                    try {
                        callback.onComplete(StorageTask.this);
                    } catch (Exception e) {
                        Log.e(TAG, "fail to execute paused callback.");
                    }
                }
            }
        }
    }

    /**
     * Calls only ProgressNotifier callbacks, under the same lock and with the same
     * log-and-continue handling of exceptions.
     */
    private void runProgressExecuteResult() {
        synchronized (lockObject) {
            if (continuations == null || continuations.size() <= 0) {
                return;
            }
            for (TaskCallback callback : continuations) {
                if (callback instanceof ProgressNotifier) {
                    try {
                        callback.onComplete(StorageTask.this);
                    } catch (Exception e) {
                        Log.e(TAG, "fail to execute progress callback.");
                    }
                }
            }
        }
    }

    /**
     * Calls complete and success notifiers; together with runPausedExecuteResult this means
     * complete listeners run after a pause as well as after success.
     */
    private void runSucceedExecuteResult() {
        synchronized (lockObject) {
            if (continuations == null || continuations.size() <= 0) {
                return;
            }
            for (TaskCallback callback : continuations) {
                if (callback instanceof CompleteNotifier || callback instanceof SuccessNotifier) {
                    try {
                        callback.onComplete(StorageTask.this);
                    } catch (Exception e) {
                        Log.e(TAG, "fail to execute success callback.");
                    }
                }
            }
        }
    }

    @Override
    public boolean cancel() {
        // A finished task keeps its outcome. An exception from the onCanceled hook aborts the
        // cancel: the parent is not canceled and the state is left as it was.
        if (isComplete()) {
            return false;
        }
        try {
            onCanceled();
        } catch (Exception e) {
            return false;
        }
        // The superclass is canceled before currentState becomes CANCELED, and set replaces the
        // whole value, so flags set earlier, such as PAUSED, are cleared.
        super.cancel();
        currentState.set(CANCELED);
        return true;
    }

    /**
     * Raw state value, which may be one flag or a combination tested by bit mask in isInFailed,
     * isInProgress and isPaused.
     */
    public int getCurrentState() {
        return currentState.get();
    }

    /**
     * used to build unit test objects.
     *
     * @return runnable.
     */
    @VisibleForTesting
    public Runnable getRunnable() {
        // Each call wraps run in a new Runnable, so the task's work can be run on any executor or
        // thread.
        return new Runnable() {
            @Override
            public void run() {
                StorageTask.this.run();
            }
        };
    }

    /**
     * used to build unit test objects.
     *
     * @return storage reference.
     */
    @VisibleForTesting
    public StorageReference getStorage() {
        return this.reference;
    }

    /**
     * Builds a fresh snapshot on each call, unlike getResult, which returns the cached one.
     */
    public TResult getTimePointState() {
        return timePointState();
    }

    public boolean isInFailed() {
        // A bit test, so a state that has other bits set next to FAILURE still counts as failed.
        // None of the setters in this class write FAILURE.
        return (currentState.get() & FAILURE) == FAILURE;
    }

    @Override
    public boolean isInProgress() {
        return (currentState.get() & IN_PROGRESS) == IN_PROGRESS;
    }

    @Override
    public boolean isPaused() {
        return (currentState.get() & PAUSED) == PAUSED;
    }

    /**
     * Empty by default; a subclass that throws here makes cancel return false and leaves the task
     * uncanceled.
     */
    public void onCanceled() {
    }

    public void onFailure() {
    }

    /**
     * Empty by default, so pause on a plain subclass returns true without changing state; an
     * override must call setInPaused for isPaused to become true.
     */
    public void onPaused() {
    }

    public void onProgress() {
    }

    public void onSuccess() {
    }

    @Override
    public boolean pause() {
        // pause() only runs the onPaused hook, and only on an unfinished task. The state changes
        // only if the hook calls setInPaused; a hook that throws makes pause() return false.
        if (isComplete()) {
            return false;
        }
        try {
            onPaused();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * used to build unit test objects.
     */
    @VisibleForTesting
    public void resetState() {
    }

    @Override
    public boolean resume() {
        // Only a paused task resumes. resetState runs before schedule so the task restarts from a
        // cleared state.
        if (!isPaused()) {
            return false;
        }
        resetState();
        schedule();
        return true;
    }

    /**
     * used to build unit test objects.
     */
    @VisibleForTesting
    public abstract void run();

    /**
     * used to build unit test objects.
     */
    @VisibleForTesting
    public abstract void schedule();

    /**
     * set overwrites the whole state with PAUSED before the notifiers run, so paused listeners
     * already see isPaused as true.
     */
    public void setInPaused() {
        currentState.set(PAUSED);
        runPausedExecuteResult();
    }

    /**
     * Overwrites the state with IN_PROGRESS, dropping any earlier flag, then notifies progress
     * listeners.
     */
    public void setInProgress() {
        currentState.set(IN_PROGRESS);
        runProgressExecuteResult();
    }

    /**
     * Overwrites the state with SUCCESS, then notifies complete and success listeners; it does not
     * settle the superclass result.
     */
    public void setInSucceed() {
        currentState.set(SUCCESS);
        runSucceedExecuteResult();
    }

    /**
     * used to build unit test objects.
     *
     * @return always true.
     */
    @VisibleForTesting
    public boolean start() {
        // The task is registered with AgcActiveTaskManager before schedule, so it is already
        // tracked when its work begins.
        AgcActiveTaskManager.getInstance().ensureRegistered(this);
        schedule();
        return true;
    }

    @VisibleForTesting
    public TResult timePointState() {
        // Holding lockObject keeps snapshot building from overlapping the notifier loops, which
        // take the same lock.
        synchronized (lockObject) {
            return timePointStateImpl();
        }
    }
}
