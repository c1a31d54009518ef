package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executors that task listeners and background work run on.
 */
public final class TaskExecutors {
    private static final Executor IMMEDIATE = Runnable::run;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    // Grows as needed: work on it may wait for other work on it (a transaction awaits a query).
    private static final Executor BACKGROUND = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(), runnable -> {
            // With a SynchronousQueue nothing is queued: each command goes to an idle thread or to
            // a new one. Idle threads end after 30 seconds. Daemon threads, numbered from 1, do
            // not keep the JVM alive.
            Thread thread = new Thread(runnable, "task-background-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });

    private static volatile Handler mainHandler;

    private TaskExecutors() {
    }

    /**
     * @return an executor that runs each command at once, on the calling thread
     */
    public static Executor immediate() {
        return IMMEDIATE;
    }

    /**
     * The default for listeners added without an executor. Runs commands on the main thread;
     * without a main looper (plain JVM) it runs them at once.
     *
     * @return an executor that posts to the main looper
     */
    public static Executor defaultExecutor() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return IMMEDIATE;
        }
        Handler handler = mainHandler;
        // The cached handler is rebuilt when the main looper is a different one. Two threads
        // racing here each build a handler; both post to the same looper.
        if (handler == null || handler.getLooper() != looper) {
            handler = new Handler(looper);
            mainHandler = handler;
        }
        return handler::post;
    }

    /**
     * @return the shared background pool, which adds threads as needed
     */
    public static Executor background() {
        return BACKGROUND;
    }
}
