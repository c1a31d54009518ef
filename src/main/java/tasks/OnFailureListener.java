package tasks;

/**
 * Called with the exception when a task fails.
 */
public interface OnFailureListener {
    /**
     * @param e the exception the task failed with
     */
    void onFailure(Exception e);
}
