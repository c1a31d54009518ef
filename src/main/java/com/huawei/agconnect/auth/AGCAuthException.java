package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.server.response.BaseResponse;
import com.huawei.agconnect.exception.AGCException;

/**
 * An auth failure, with the code and message of the client check or of the server.
 */
public class AGCAuthException extends AGCException {
    /**
     * This keeps the serialized form stable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No user is signed in.
     */
    public static final int NOT_SIGN_IN = 2;

    /**
     * The phone number is null or empty.
     */
    public static final int PHONE_EMPTY = 3;

    /**
     * Another user is already signed in.
     */
    public static final int ALREADY_SIGN_IN_USER = 5;

    /**
     * The email verify code is null or empty.
     */
    public static final int EMAIL_VERIFY_CODE_EMPTY = 6;

    /**
     * The phone verify code is null or empty.
     */
    public static final int PHONE_VERIFY_CODE_EMPTY = 7;

    /**
     * The user cancelled the provider login.
     */
    public static final int USER_CANCELLED = 100;

    /**
     * No provider plug-in is registered for the provider.
     */
    public static final int PROVIDER_NOT_SUPPORTED = 101;

    /**
     * The email is null or empty.
     */
    public static final int EMAIL_EMPTY = 203817223;

    /**
     * The password is null or empty.
     */
    public static final int PASSWORD_EMPTY = 203818068;

    /**
     * The code is kept as given. Only the codes in getMsgByCode have a message there.
     */
    public AGCAuthException(String msg, int code) {
        super(msg, code);
    }

    /**
     * Builds the exception from a server answer that is not a success.
     *
     * @param response the server answer
     */
    public AGCAuthException(BaseResponse response) {
        // The server's message and code are taken unchanged, and the response must not be null.
        super(response.getMsg(), response.getCode());
    }

    /**
     * Returns the message of a client-side code.
     *
     * @param code the code
     * @return the message
     */
    public static String getMsgByCode(int code) {
        // Only the client-side codes above have text. Any server code maps to "unknown error", and
        // both verify-code codes share one message.
        switch (code) {
            case NOT_SIGN_IN:
                return "no user signed in";
            case PHONE_EMPTY:
                return "phone can not be null or empty";
            case ALREADY_SIGN_IN_USER:
                return "already sign in a user";
            case EMAIL_VERIFY_CODE_EMPTY:
            case PHONE_VERIFY_CODE_EMPTY:
                return "verify code can not be null or empty";
            case USER_CANCELLED:
                return "login cancel by user";
            case PROVIDER_NOT_SUPPORTED:
                return "this login mode not supported";
            case EMAIL_EMPTY:
                return "email can not be null or empty";
            case PASSWORD_EMPTY:
                return "password can not be null or empty";
            default:
                return "unknown error";
        }
    }
}
