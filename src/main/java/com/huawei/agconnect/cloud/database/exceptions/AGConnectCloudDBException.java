package com.huawei.agconnect.cloud.database.exceptions;

/**
 * Exception raised by the cloud database, carrying an error code.
 */
public class AGConnectCloudDBException extends Exception {
    /**
     * Final and set only by the constructor, so the code a handler reads is the one raised.
     */
    private final int code;

    /**
     * Creates an exception with a message and an error code.
     *
     * @param message the error message
     * @param code the error code
     */
    public AGConnectCloudDBException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getCode() {
        return code;
    }
}
