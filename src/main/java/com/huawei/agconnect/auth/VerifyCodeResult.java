package com.huawei.agconnect.auth;

/**
 * What the server says about a sent verify code: the shortest interval before the next one may be
 * sent, and how long the code is valid, both in seconds.
 */
public class VerifyCodeResult {
    private final long shortestInterval;
    private final long validityPeriod;

    /**
     * Both values are seconds and are stored as given, with no range check.
     */
    public VerifyCodeResult(long shortestInterval, long validityPeriod) {
        this.shortestInterval = shortestInterval;
        this.validityPeriod = validityPeriod;
    }

    public long getShortestInterval() {
        return shortestInterval;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }
}
