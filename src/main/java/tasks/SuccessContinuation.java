package tasks;

/**
 * Turns the result of a successful task into a follow-up task.
 *
 * @param <TResult> type of the successful task's result
 * @param <TContinuationResult> type of the follow-up task's result
 */
public interface SuccessContinuation<TResult, TContinuationResult> {
    /**
     * @param result the successful task's result
     * @return the follow-up task
     * @throws Exception to fail the follow-up task
     */
    ResultTask<TContinuationResult> then(TResult result) throws Exception;
}
