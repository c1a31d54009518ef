package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells work that its cancellation was requested. Obtained from a {@link CancellationTokenSource}.
 */
public class CancellationToken {
    private final List<Runnable> actions = new ArrayList<>();
    private boolean canceled;

    CancellationToken() {
    }

    /**
     * @return true once the owning source was canceled
     */
    public synchronized boolean isCancellationRequested() {
        return canceled;
    }

    /**
     * If the token is already canceled, the action runs at once on the caller's thread, outside
     * the lock.
     */
    void onCanceledRequested(Runnable action) {
        synchronized (this) {
            if (!canceled) {
                actions.add(action);
                return;
            }
        }
        action.run();
    }

    /**
     * Only the first call runs the actions, each once and after the lock is released; later calls
     * return at once.
     */
    void cancel() {
        List<Runnable> toRun;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            toRun = new ArrayList<>(actions);
            actions.clear();
        }
        for (Runnable action : toRun) {
            action.run();
        }
    }
}
