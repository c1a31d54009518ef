package tasks;

/**
 * Turns a completed task into the value of a follow-up task.
 *
 * @param <TResult> type of the completed task's result
 * @param <TContinuationResult> type of the value returned
 */
public interface Continuation<TResult, TContinuationResult> {
    /**
     * @param task the completed task
     * @return the follow-up value
     * @throws Exception to fail the follow-up task
     */
    TContinuationResult then(ResultTask<TResult> task) throws Exception;
}
