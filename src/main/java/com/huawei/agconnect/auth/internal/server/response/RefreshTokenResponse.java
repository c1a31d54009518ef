package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of a token refresh: the new access token.
 */
public class RefreshTokenResponse extends BaseResponse {
    private TokenInfo accessToken;

    /**
     * May be null; AGConnectDefaultUser then keeps its old token.
     */
    public TokenInfo getAccessToken() {
        return accessToken;
    }
}
