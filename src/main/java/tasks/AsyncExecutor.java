package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs work in the background as tasks, and waits for tasks.
 */
public final class AsyncExecutor {
    /**
     * Only static methods; the class is never instantiated.
     */
    private AsyncExecutor() {
    }

    /**
     * Same as {@link #submit(Callable)}.
     */
    public static <T> ResultTask<T> runAsync(Callable<T> callable) {
        return submit(callable);
    }

    /**
     * Runs the callable on {@link TaskExecutors#background()}. The task gets its return value, or
     * fails with the exception it threw, as it is.
     *
     * @param callable the work
     * @return a task for the work's outcome
     */
    public static <T> ResultTask<T> submit(final Callable<T> callable) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        TaskExecutors.background().execute(() -> {
            try {
                // Only an Exception fails the task; a null return is a successful null result.
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Blocks until the task completes and returns its result.
     *
     * @throws ExecutionException if the task failed; its cause is the task's exception
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public static <T> T await(ResultTask<T> task) throws ExecutionException, InterruptedException {
        // The latch is set up before waiting. An already complete task releases it at once,
        // because listeners added after completion still run.
        waitFor(task).await();
        return outcome(task);
    }

    /**
     * Blocks until the task completes or the time runs out, and returns its result.
     *
     * @throws ExecutionException if the task failed; its cause is the task's exception
     * @throws InterruptedException if the waiting thread is interrupted
     * @throws TimeoutException if the task did not complete in time
     */
    public static <T> T await(ResultTask<T> task, long timeout, TimeUnit unit)
        throws ExecutionException, InterruptedException, TimeoutException {
        // await returns false when time runs out. A timeout of 0 only checks whether the task is
        // already complete.
        if (!waitFor(task).await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for the task");
        }
        return outcome(task);
    }

    // The latch is released by an inline listener, so waking does not depend on the main thread.
    private static <T> CountDownLatch waitFor(ResultTask<T> task) {
        CountDownLatch latch = new CountDownLatch(1);
        task.addOnCompleteListener(TaskExecutors.immediate(), done -> latch.countDown());
        return latch;
    }

    /**
     * Success is checked first. A canceled task throws the unchecked CancellationException; any
     * other outcome is wrapped, so getCause() is the task's exception.
     */
    private static <T> T outcome(ResultTask<T> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task was canceled");
        }
        throw new ExecutionException(task.getException());
    }
}
