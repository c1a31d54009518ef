package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a verify code request: seconds before the next code, and seconds the code is valid.
 */
public class VerifyCodeResponse extends BaseResponse {
    /**
     * Both in seconds; each is 0 when the answer leaves it out.
     */
    private long shortestInterval;
    private long validityPeriod;

    public long getShortestInterval() {
        return shortestInterval;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }
}
