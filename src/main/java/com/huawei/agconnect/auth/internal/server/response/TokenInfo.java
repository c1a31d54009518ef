package com.huawei.agconnect.auth.internal.server.response;

/**
 * A token the server issued and its validity in seconds.
 */
public class TokenInfo {
    private String token;
    /**
     * Seconds; 0 when absent, so the stored token counts as expired at once.
     */
    private long validPeriod;

    public String getToken() {
        return token;
    }

    public long getValidPeriod() {
        return validPeriod;
    }
}
