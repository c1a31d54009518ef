/*
 * Keeps, per activity, the task callbacks that must stop when that activity stops. register adds a
 * callback and, on an activity's first entry, installs one lifecycle watcher on its application.
 * When that activity reports stopped, the watcher takes the whole list out of the shared map,
 * unregisters itself and cancels each callback. Every access to the map synchronizes on the map
 * itself.
 */
package com.huawei.agconnect.cloud.storage.internal.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import tasks.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ties listeners to an activity: when the activity stops, its listeners are canceled and are
 * not called any more.
 */
public final class ActivityCallbackRegistry {
    /**
     * An activity has an entry only between its first register call and its stop; the keys are
     * held weakly.
     */
    private static final Map<Activity, List<TaskCallback>> CALLBACKS = new WeakHashMap<>();

    private ActivityCallbackRegistry() {
    }

    /**
     * Cancels the callback when the activity stops.
     *
     * @param activity the activity the listener belongs to
     * @param callback the callback that delivers the listener
     */
    public static void register(Activity activity, TaskCallback callback) {
        synchronized (CALLBACKS) {
            List<TaskCallback> callbacks = CALLBACKS.get(activity);
            // Only the first callback of an activity installs a watcher, so one stop gives one
            // cancel pass, not one per callback.
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                CALLBACKS.put(activity, callbacks);
                activity.getApplication().registerActivityLifecycleCallbacks(new StopWatcher(activity));
            }
            callbacks.add(callback);
        }
    }

    private static final class StopWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        StopWatcher(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityStopped(Activity stopped) {
            // The application reports the lifecycle of every activity, so events from other
            // activities are ignored here.
            if (stopped != activity) {
                return;
            }
            List<TaskCallback> callbacks;
            synchronized (CALLBACKS) {
                // Removing under the lock and cancelling outside it keeps callback code from
                // running while the map is locked; a later register for this activity starts a new
                // list and a new watcher.
                callbacks = CALLBACKS.remove(activity);
            }
            // The watcher removes itself after the one stop it handles; without this it would stay
            // in the application's callback list.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (callbacks != null) {
                for (TaskCallback callback : callbacks) {
                    callback.cancel();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity started) {
        }

        @Override
        public void onActivityResumed(Activity resumed) {
        }

        @Override
        public void onActivityPaused(Activity paused) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
        }
    }
}
