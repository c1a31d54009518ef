package tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of some asynchronous work: a result, an exception, or cancellation.
 * <p>
 * A task completes once. Listeners added without an executor run on
 * {@link TaskExecutors#defaultExecutor()}; listeners added after completion still run.
 *
 * @param <TResult> type of the result
 */
public abstract class ResultTask<TResult> {
    /**
     * @return true once the task has a result, has failed or was canceled
     */
    public abstract boolean isComplete();

    /**
     * @return true if the task completed with a result
     */
    public abstract boolean isSuccessful();

    /**
     * @return true if the task was canceled
     */
    public abstract boolean isCanceled();

    /**
     * @return the result of a successful task
     */
    public abstract TResult getResult();

    /**
     * @return the exception a failed task ended with, or null
     */
    public abstract Exception getException();

    /**
     * Adds a listener that is called with the result if the task succeeds.
     */
    public abstract ResultTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    /**
     * Adds a listener that is called on the given executor with the result if the task succeeds.
     */
    public abstract ResultTask<TResult> addOnSuccessListener(Executor executor,
        OnSuccessListener<? super TResult> listener);

    /**
     * Adds a listener that is called with the exception if the task fails.
     */
    public abstract ResultTask<TResult> addOnFailureListener(OnFailureListener listener);

    /**
     * Adds a listener that is called on the given executor with the exception if the task fails.
     */
    public abstract ResultTask<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    /**
     * Adds a listener that is called when the task completes in any way.
     */
    public abstract ResultTask<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /**
     * Adds a listener that is called on the given executor when the task completes in any way.
     */
    public abstract ResultTask<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    /**
     * Returns a task holding what the continuation makes of this task once it completes.
     */
    public abstract <R> ResultTask<R> continueWith(Continuation<TResult, R> continuation);

    /**
     * Like {@link #continueWith(Continuation)}, with the continuation run on the given executor.
     */
    public abstract <R> ResultTask<R> continueWith(Executor executor, Continuation<TResult, R> continuation);

    /**
     * Returns a task that settles like the task the continuation returns once this task completes.
     */
    public abstract <R> ResultTask<R> continueWithTask(Continuation<TResult, ResultTask<R>> continuation);

    /**
     * Like {@link #continueWithTask(Continuation)}, with the continuation run on the given executor.
     */
    public abstract <R> ResultTask<R> continueWithTask(Executor executor,
        Continuation<TResult, ResultTask<R>> continuation);

    /**
     * Returns a task that settles like the task the continuation returns for this task's result.
     * If this task fails or is canceled, the returned task does the same.
     */
    public abstract <R> ResultTask<R> onSuccessTask(SuccessContinuation<TResult, R> continuation);

    /**
     * Like {@link #onSuccessTask(SuccessContinuation)}, with the continuation run on the given executor.
     */
    public abstract <R> ResultTask<R> onSuccessTask(Executor executor, SuccessContinuation<TResult, R> continuation);
}
