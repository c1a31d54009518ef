/*
 * Gives the index-not-found condition its numeric code, read back through getCode.
 */
package com.huawei.agconnect.cloud.database;

enum ErrorCode {
    INDEX_NOT_FOUND(1001007);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
