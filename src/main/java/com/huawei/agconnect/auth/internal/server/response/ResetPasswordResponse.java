package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a password reset.
 */
public class ResetPasswordResponse extends BaseResponse {
}
