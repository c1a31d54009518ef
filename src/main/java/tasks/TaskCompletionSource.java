package tasks;

/**
 * The producer side of a {@link ResultTask}: the work settles the task through this object.
 * <p>
 * Only the first outcome counts; later calls to setResult or setException are ignored.
 *
 * @param <TResult> type of the result
 */
public class TaskCompletionSource<TResult> {
    final TaskImpl<TResult> task = new TaskImpl<>();

    /**
     * Creates a source whose task is not yet complete.
     */
    public TaskCompletionSource() {
    }

    /**
     * Creates a source whose task is canceled when the token is canceled first.
     *
     * @param token cancellation token from a {@link CancellationTokenSource}
     */
    public TaskCompletionSource(CancellationToken token) {
        // The field initializer has already run, so task is set here. An already canceled token
        // cancels the task before this constructor returns. A token canceled after the task
        // completed leaves it as it was.
        token.onCanceledRequested(task::trySetCanceled);
    }

    /**
     * @return the task this source settles
     */
    public ResultTask<TResult> getTask() {
        return task;
    }

    /**
     * Completes the task with a result, unless it is already complete.
     *
     * @param result the result
     */
    public void setResult(TResult result) {
        task.trySetResult(result);
    }

    /**
     * Fails the task with the exception, unless it is already complete.
     *
     * @param exception the cause of the failure
     */
    public void setException(Exception exception) {
        // A null exception still fails the task: TaskImpl puts an IllegalStateException in its
        // place.
        task.trySetException(exception);
    }
}
