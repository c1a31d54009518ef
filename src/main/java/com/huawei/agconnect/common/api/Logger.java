package com.huawei.agconnect.common.api;

import android.util.Log;

/**
 * Writes the library's log lines to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Passes the tag and message to android.util.Log unchanged.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
