package tasks;

/**
 * Called with the result when a task succeeds.
 *
 * @param <TResult> type of the result
 */
public interface OnSuccessListener<TResult> {
    /**
     * @param result the task's result
     */
    void onSuccess(TResult result);
}
