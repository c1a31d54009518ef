package com.huawei.agconnect.auth.internal.server.response;

/**
 * Common part of every auth answer: {"ret":{"code":0,"msg":"OK"}, ...}, where code 0 is success.
 */
public class BaseResponse {
    private Ret ret;

    /**
     * Tells whether the server did what was asked.
     *
     * @return true on code 0
     */
    public boolean isSuccess() {
        // A missing ret block counts as failure; getCode then reports -1 and getMsg a fixed
        // message.
        return ret != null && ret.code == 0;
    }

    public int getCode() {
        return ret == null ? -1 : ret.code;
    }

    /**
     * With ret present, msg may still be null.
     */
    public String getMsg() {
        return ret == null ? "no result from server" : ret.msg;
    }

    /**
     * The result code and message of an answer.
     */
    public static class Ret {
        private int code;
        private String msg;
    }
}
