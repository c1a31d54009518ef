package com.huawei.agconnect.function;

import com.huawei.agconnect.exception.AGCException;

/**
 * A failed function call, with the code and message the server or the client gave.
 */
public class AGCFunctionException extends AGCException {
    private static final long serialVersionUID = 1L;

    /**
     * Message first, then code, as in AGCException.
     */
    public AGCFunctionException(String msg, int code) {
        super(msg, code);
    }
}
