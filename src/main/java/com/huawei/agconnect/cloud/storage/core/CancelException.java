package com.huawei.agconnect.cloud.storage.core;

/**
 * Cause that marks an operation as canceled by the caller.
 */
public class CancelException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed, so cancellation is recognized by the type.
     */
    public CancelException() {
        super("The operation was canceled.");
    }
}
