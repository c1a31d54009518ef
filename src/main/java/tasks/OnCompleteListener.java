package tasks;

/**
 * Called when a task completes, whether it succeeded, failed or was canceled.
 *
 * @param <TResult> type of the result
 */
public interface OnCompleteListener<TResult> {
    /**
     * @param task the completed task
     */
    void onComplete(ResultTask<TResult> task);
}
