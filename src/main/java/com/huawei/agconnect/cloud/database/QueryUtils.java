package com.huawei.agconnect.cloud.database;

/**
 * The name most callers use for the checks in {@link Preconditions}.
 */
final class QueryUtils extends Preconditions {
    /**
     * Never instantiated; the checks are reached as static methods through this name.
     */
    private QueryUtils() {
    }
}
