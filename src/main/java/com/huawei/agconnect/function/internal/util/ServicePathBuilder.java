package com.huawei.agconnect.function.internal.util;

import android.net.Uri;

/**
 * Builds the path segment that names an app's function service.
 */
public final class ServicePathBuilder {
    private ServicePathBuilder() {
    }

    /**
     * Joins the project and product ids into one URL-safe segment, "cpId-productId"; a missing id is empty.
     */
    public static String build(String cpId, String productId) {
        // Example: ("12", "34") gives "12-34", and (null, "34") gives "-34".
        return Uri.encode(cpId == null ? "" : cpId) + "-" + Uri.encode(productId == null ? "" : productId);
    }
}
