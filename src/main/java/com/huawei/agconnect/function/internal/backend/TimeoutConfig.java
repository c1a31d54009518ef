/*
 * Stores the request timeout as a number and unit pair, defaulting to 70 seconds.
 */
package com.huawei.agconnect.function.internal.backend;

import java.util.concurrent.TimeUnit;

/**
 * 超时时间配置类
 *
 */
public class TimeoutConfig {

    private static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    private long timeout = 70;

    private TimeUnit timeUnit = DEFAULT_TIMEOUT_UNIT;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout, TimeUnit timeUnit) {
        // Both values are replaced together without checks, so a zero or negative timeout or a
        // null unit is stored as given.
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
