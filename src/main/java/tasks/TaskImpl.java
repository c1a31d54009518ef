/*
 * Holds one task's outcome under a single lock and runs the queued listener dispatches once that
 * outcome is set. The three trySet methods all go through finish, which records the first outcome
 * only and takes the pending list. whenComplete either queues a dispatch or, if the task is
 * already complete, runs it at once. Every listener and continuation method is built on
 * whenComplete. Continuations create a fresh TaskCompletionSource and settle its task from inside
 * a complete listener. onSuccessTask is continueWithTask with a pass-through for unsuccessful
 * tasks, and overloads without an executor use TaskExecutors.defaultExecutor().
 */
package tasks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task behind every TaskCompletionSource. The first outcome wins; later ones are ignored.
 */
final class TaskImpl<TResult> extends ResultTask<TResult> {
    private static final String TAG = "TaskImpl";

    /**
     * Guards every field below; each getter takes it, so readers see all fields as finish wrote
     * them together.
     */
    private final Object lock = new Object();
    /**
     * Dispatches queued before completion; finish sets it to null, and whenComplete only adds to
     * it while complete is still false under the lock.
     */
    private List<Runnable> pending = new ArrayList<>();
    /**
     * Set once and never cleared; it is the check behind "first outcome wins".
     */
    private boolean complete;
    /**
     * Success has canceled false and exception null, failure has an exception, and cancellation
     * has canceled true with exception null.
     */
    private boolean canceled;
    private TResult result;
    private Exception exception;

    /**
     * Returns false if already complete, which is how TaskCompletionSource.setResult ignores a
     * second outcome.
     */
    boolean trySetResult(TResult value) {
        return finish(value, null, false);
    }

    /**
     * A null exception is replaced because isSuccessful tests exception == null; failing with null
     * would otherwise read as success with a null result.
     */
    boolean trySetException(Exception e) {
        return finish(null, e != null ? e : new IllegalStateException("Task failed without an exception"), false);
    }

    /**
     * Cancellation stores no exception, so getException returns null for a canceled task.
     */
    boolean trySetCanceled() {
        return finish(null, null, true);
    }

    private boolean finish(TResult value, Exception e, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            // The list is taken and nulled under the lock, then run outside it; a listener added
            // during the run sees complete and dispatches itself.
            toRun = pending;
            pending = null;
        }
        // Dispatches run in the order the listeners were added, on the thread that settled the
        // task.
        for (Runnable action : toRun) {
            action.run();
        }
        return true;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            // The getter throws rather than returning null: IllegalStateException before
            // completion, CancellationException if canceled, and a RuntimeException wrapping the
            // failure otherwise.
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task was canceled");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * Runs the action on the executor once the task is complete, or now if it already is. An
     * exception from an inline listener is logged so that it cannot stop the others.
     */
    private ResultTask<TResult> whenComplete(final Executor executor, final Runnable action) {
        // With the immediate executor the listener's own RuntimeException reaches this catch; with
        // a posting executor only an error from execute itself does.
        Runnable dispatch = () -> {
            try {
                executor.execute(action);
            } catch (RuntimeException e) {
                Log.e(TAG, "task listener failed", e);
            }
        };
        // The check and the add share the lock with finish, so a dispatch is either in the list
        // finish takes or sees complete here; it cannot be lost.
        synchronized (lock) {
            if (!complete) {
                pending.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    @Override
    public ResultTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.defaultExecutor(), listener);
    }

    @Override
    public ResultTask<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        // The check runs when the dispatch executes, so the listener is a no-op for failed or
        // canceled tasks; result is fixed by then.
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    @Override
    public ResultTask<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.defaultExecutor(), listener);
    }

    @Override
    public ResultTask<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(executor, () -> {
            // A canceled task has a null exception anyway; the extra check keeps this listener for
            // failures only.
            if (!isCanceled() && exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public ResultTask<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.defaultExecutor(), listener);
    }

    @Override
    public ResultTask<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    @Override
    public <R> ResultTask<R> continueWith(Continuation<TResult, R> continuation) {
        return continueWith(TaskExecutors.defaultExecutor(), continuation);
    }

    @Override
    public <R> ResultTask<R> continueWith(Executor executor, Continuation<TResult, R> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        // The continuation sees the task whatever its outcome: its return value becomes the new
        // result and a thrown exception the new failure, so a failed source whose continuation
        // returns "x" gives a successful task holding "x".
        addOnCompleteListener(executor, task -> {
            try {
                source.setResult(continuation.then(task));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    @Override
    public <R> ResultTask<R> continueWithTask(Continuation<TResult, ResultTask<R>> continuation) {
        return continueWithTask(TaskExecutors.defaultExecutor(), continuation);
    }

    @Override
    public <R> ResultTask<R> continueWithTask(Executor executor, Continuation<TResult, ResultTask<R>> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        addOnCompleteListener(executor, task -> {
            ResultTask<R> next;
            try {
                next = continuation.then(task);
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            // A null task is turned into a failure, since there would be nothing to wait on and
            // the returned task would never settle.
            if (next == null) {
                source.setException(new NullPointerException("Continuation returned null"));
                return;
            }
            // The immediate executor relays next's outcome on whatever thread settles it;
            // cancellation goes through the task because the source has no cancel method.
            next.addOnCompleteListener(TaskExecutors.immediate(), done -> {
                if (done.isSuccessful()) {
                    source.setResult(done.getResult());
                } else if (done.isCanceled()) {
                    // Only a canceled next cancels the returned task; a failure is passed on with
                    // the same exception.
                    source.task.trySetCanceled();
                } else {
                    source.setException(done.getException());
                }
            });
        });
        return source.getTask();
    }

    @Override
    public <R> ResultTask<R> onSuccessTask(SuccessContinuation<TResult, R> continuation) {
        return onSuccessTask(TaskExecutors.defaultExecutor(), continuation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> ResultTask<R> onSuccessTask(Executor executor, SuccessContinuation<TResult, R> continuation) {
        // A failed or canceled task is handed on as it is; it never yields a result of type R.
        return continueWithTask(executor, task -> task.isSuccessful()
            ? continuation.then(task.getResult()) : (ResultTask<R>) (ResultTask<?>) task);
    }
}
