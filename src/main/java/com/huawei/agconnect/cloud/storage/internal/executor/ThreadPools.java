/*
 * Holds four fixed-size thread pools, for remote calls, uploads, downloads and callbacks, reached
 * through the shared INSTANCE. Each pool keeps its work in its own unbounded queue, so tasks wait
 * instead of being rejected when every thread is busy. The static block lets idle threads exit.
 * NamedThreadFactory gives each thread a readable name and a handler that logs crashes.
 */
package com.huawei.agconnect.cloud.storage.internal.executor;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class ThreadPools {
    public static final ThreadPools INSTANCE = new ThreadPools();
    private static BlockingQueue<Runnable> callQueue = new LinkedBlockingQueue<Runnable>();
    // Core and maximum sizes are both five, and the queue is unbounded, so the pool never grows
    // past five threads and extra tasks wait in order.
    private static final ThreadPoolExecutor remoteCallExecutor = new ThreadPoolExecutor(5, 5, 5L, TimeUnit.SECONDS, callQueue, new NamedThreadFactory("RemoteCallTask-"));

    private static BlockingQueue<Runnable> uploadQueue = new LinkedBlockingQueue<Runnable>();
    private static final ThreadPoolExecutor uploadExecutor = new ThreadPoolExecutor(3, 3, 5L, TimeUnit.SECONDS, uploadQueue, new NamedThreadFactory("UploadTask-"));

    private static BlockingQueue<Runnable> downloadQueue = new LinkedBlockingQueue<Runnable>();
    private static final ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(3, 3, 5L, TimeUnit.SECONDS, downloadQueue, new NamedThreadFactory("DownloadTask-"));

    private static BlockingQueue<Runnable> callbackQueue = new LinkedBlockingQueue<Runnable>();
    private static final ThreadPoolExecutor callbackExecutor = new ThreadPoolExecutor(2,
            2, 5L, TimeUnit.SECONDS, callbackQueue, new NamedThreadFactory("CallbackTask-"));

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Executor getRemoteCallExecutor() {
        return remoteCallExecutor;
    }

    public void executeRemoteCall(Runnable task) {
        remoteCallExecutor.execute(task);
    }

    public void executeUpload(Runnable task) {
        uploadExecutor.execute(task);
    }

    public void executeDownload(Runnable task) {
        downloadExecutor.execute(task);
    }

    static {
        // Because core threads may time out, each pool shrinks to zero after 5 seconds idle and
        // starts threads again on the next task.
        remoteCallExecutor.allowCoreThreadTimeOut(true);
        uploadExecutor.allowCoreThreadTimeOut(true);
        downloadExecutor.allowCoreThreadTimeOut(true);
        callbackExecutor.allowCoreThreadTimeOut(true);
    }

    public static class LoggingUncaughtHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("AGC CloudStorage", "newThread[{" + t.getName() + "}] uncaughtException : {" + e.getMessage() + "}",
                    e);

        }
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public NamedThreadFactory(@NonNull String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(@NonNull Runnable task) {
            // Names come out as AGC-CloudStorage-UploadTask-1, -2 and so on. The counter belongs
            // to each factory, so each pool numbers its threads from 1.
            Thread thread = new Thread(task, "AGC-CloudStorage-" + namePrefix + threadCounter.getAndIncrement());
            // Non-daemon threads keep the process alive while a task runs; the idle timeout is
            // what lets them end.
            thread.setDaemon(false);
            thread.setUncaughtExceptionHandler(new LoggingUncaughtHandler());
            return thread;
        }
    }
}
