package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a token revocation.
 */
public class RevokeTokenResponse extends BaseResponse {
}
