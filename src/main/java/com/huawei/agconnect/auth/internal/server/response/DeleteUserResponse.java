package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a user deletion.
 */
public class DeleteUserResponse extends BaseResponse {
}
