package tasks;

/**
 * A callback a task keeps for one listener: it is told about the task, and can be cleared.
 *
 * @param <TResult> type of the result
 */
public interface TaskCallback<TResult> {
    /**
     * @param task the task that changed state
     */
    void onComplete(ResultTask<TResult> task);

    /**
     * Clears the listener, so that it is not called any more.
     */
    void cancel();
}
