package com.huawei.agconnect.auth.internal.server.request;

/**
 * Gets a new access token with a refresh token.
 */
public class RefreshTokenRequest extends AuthBaseRequest {
    public RefreshTokenRequest(String refreshToken) {
        // Built without an instance, so the body holds only refreshToken and no appId.
        super("token-refresh");
        put("refreshToken", refreshToken);
    }
}
