/*
 * Carries a service error's message and numeric code; BackendService uses -1 for local failures
 * and the HTTP status or the server's ret code otherwise.
 */
package com.huawei.agconnect.exception;

/**
 * An error reported by a service, with its message and code.
 */
public class AGCException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errMsg;

    private final int code;

    public AGCException(String errMsg, int code) {
        super(errMsg);
        this.errMsg = errMsg;
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example: com.huawei.agconnect.exception.AGCException: code: 401 message: denied
        return getClass().getName() + ": code: " + code + " message: " + errMsg;
    }
}
