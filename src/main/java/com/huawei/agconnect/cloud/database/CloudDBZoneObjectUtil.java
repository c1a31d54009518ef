/*
 * Checks that a batch of objects all share one package name and one object type name.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.List;

/**
 * CloudDBZoneObjectUtil.
 */
final class CloudDBZoneObjectUtil {

    /**
     * A null list throws through requireNonNull. An empty list logs a warning and counts as one
     * type. Every element, the first included, is compared with the first element's package and
     * type name.
     */
    public static boolean isSameObjectType(List<? extends CloudDBZoneObject> objectList) {
        QueryUtils.requireNonNull(objectList, "The object list must not be null.");

        if (objectList.isEmpty()) {
            Log.w("CloudDBZoneObjectUtil", "isSameObjectType:the object list is empty");
            return true;
        }

        String packageName = objectList.get(0).getPackageName();
        String objectTypeName = objectList.get(0).getObjectTypeName();

        for (CloudDBZoneObject object : objectList) {
            if (!packageName.equals(object.getPackageName()) || !objectTypeName.equals(object.getObjectTypeName())) {
                return false;
            }
        }

        return true;
    }
}
