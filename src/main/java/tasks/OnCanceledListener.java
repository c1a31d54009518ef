package tasks;

/**
 * Called when a task is canceled.
 */
public interface OnCanceledListener {
    /**
     * Called once the task is canceled.
     */
    void onCanceled();
}
