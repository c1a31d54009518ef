package com.huawei.agconnect.cloud.database;

/**
 * Holds {@link StringUtils}, the string checks of {@link Preconditions} under another name.
 */
final class Utils {
    private Utils() {
    }

    /**
     * The string checks of {@link Preconditions}.
     */
    static final class StringUtils extends Preconditions {
        /**
         * Never instantiated; callers use the inherited static checks as Utils.StringUtils.
         */
        private StringUtils() {
        }
    }
}
