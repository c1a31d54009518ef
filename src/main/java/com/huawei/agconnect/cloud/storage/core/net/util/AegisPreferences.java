/*
 * Keeps one process-wide SharedPreferences file named "aegis" and reads and writes long values in
 * it. The first call fixes the instance, and later calls ignore the context they pass.
 */
package com.huawei.agconnect.cloud.storage.core.net.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AegisPreferences {
    private static SharedPreferences sharedPreferences;

    public static synchronized SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            // From Android N on, the file lives in device-protected storage, which can be read
            // before the user unlocks the device; earlier versions use the application context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = context.createDeviceProtectedStorageContext();
            } else {
                context = context.getApplicationContext();
            }

            sharedPreferences = context.getSharedPreferences("aegis", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static void putLong(String key, long value, Context context) {
        // apply() writes to disk asynchronously, but getLong sees the new value in memory at once.
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }


    public static long getLong(String key, long defaultValue, Context context) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }
}
