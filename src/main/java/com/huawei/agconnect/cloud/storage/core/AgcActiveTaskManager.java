package com.huawei.agconnect.cloud.storage.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the started upload and download tasks, so that callers can find the running ones under
 * a reference.
 */
public final class AgcActiveTaskManager {
    /**
     * The single shared instance, so every task is registered in the same list.
     */
    private static final AgcActiveTaskManager INSTANCE = new AgcActiveTaskManager();

    private final List<StorageTask> tasks = new ArrayList<>();

    private AgcActiveTaskManager() {
    }

    public static AgcActiveTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a task unless it is already kept.
     *
     * @param task the started task
     */
    public void ensureRegistered(StorageTask task) {
        // ArrayList is not thread-safe, so every read and write of the list happens under this
        // lock.
        synchronized (tasks) {
            // contains uses equals, so registering the same task twice still leaves one entry.
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
        }
    }

    /**
     * Removes a task.
     *
     * @param task the task
     */
    public void unRegister(StorageTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * Returns the unfinished download tasks of the reference or of paths under it.
     *
     * @param reference the reference
     * @return the download tasks
     */
    public List<DownloadTask> getDownloadTasksUnder(StorageReference reference) {
        return getTasksUnder(reference, DownloadTask.class);
    }

    /**
     * Returns the unfinished upload tasks of the reference or of paths under it.
     *
     * @param reference the reference
     * @return the upload tasks
     */
    public List<UploadTask> getUploadTasksUnder(StorageReference reference) {
        return getTasksUnder(reference, UploadTask.class);
    }

    private <T extends StorageTask> List<T> getTasksUnder(StorageReference reference, Class<T> type) {
        String parent = reference.toString();
        // The slash keeps siblings that share a prefix out: for "a/b", "a/b/c" matches but "a/bc"
        // does not.
        String folder = parent.endsWith("/") ? parent : parent + "/";
        List<T> result = new ArrayList<>();
        synchronized (tasks) {
            // Finished tasks are dropped here: a task without listeners is never unregistered.
            tasks.removeIf(task -> task.isComplete());
            for (StorageTask task : tasks) {
                String path = task.getStorage().toString();
                // The equality test covers a task on the reference itself.
                if (type.isInstance(task) && (path.equals(parent) || path.startsWith(folder))) {
                    result.add(type.cast(task));
                }
            }
        }
        // A new list, so callers can iterate it without holding the lock.
        return result;
    }
}
