/*
 * Sent without an instance, so the body carries no appId.
 */
package com.huawei.agconnect.auth.internal.server.request;

/**
 * Revokes a user's access and refresh tokens.
 */
public class RevokeTokenRequest extends AuthBaseRequest {
    public RevokeTokenRequest() {
        super("token-revoke");
    }

    /**
     * Puts the token in the JSON body field accessToken; a null token leaves the field out.
     */
    public void setBodyAccessToken(String accessToken) {
        put("accessToken", accessToken);
    }

    /**
     * A null refresh token leaves the field out of the body.
     */
    public void setRefreshToken(String refreshToken) {
        put("refreshToken", refreshToken);
    }
}
