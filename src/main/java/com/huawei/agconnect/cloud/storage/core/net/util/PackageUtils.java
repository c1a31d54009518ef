/*
 * Looks up other installed packages through the context held by ContextHolder, answering whether a
 * package name is installed and what its version name is. Both methods catch every failure,
 * including a missing context, and return false or an empty string. Callers therefore cannot tell
 * "not installed" from "lookup failed".
 */
package com.huawei.agconnect.cloud.storage.core.net.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * Scans the whole list of installed applications fetched with flags 0, comparing names exactly
     * and case-sensitively; a null packageName yields false because equals(null) is false.
     */
    public static boolean isPackageInstalled(String packageName) {
        Context context =  ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }
        boolean ans = false;
        try {
            List<ApplicationInfo> dataRet =
                    manager.getInstalledApplications(0);
            if (dataRet != null) {
                for (ApplicationInfo applicationInfo : dataRet) {
                    if (applicationInfo.packageName.equals(packageName)) {
                        ans = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception");
        } catch (Throwable tr) {
            Log.e(TAG, "throwable");
        }
        return ans;
    }

    public static String getPackageVersion(String packageName) {
        Context context =  ContextHolder.getContext();
        if (context == null) {
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 requests only basic PackageInfo; versionName is returned as declared and can
            // be null when the package sets none.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);

            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersion NameNotFoundException");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "getVersion: " + e.getMessage());

            return "";
        } catch (Throwable t) {
            Log.e(TAG, "throwable");

            return "";
        }
    }
}
