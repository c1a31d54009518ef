package com.huawei.agconnect.auth.internal.server.response;

import java.util.List;

/**
 * Answer of a sign-in: the user, its tokens and the providers linked to it.
 */
public class SignInResponse extends BaseResponse {
    /**
     * Filled from JSON by name; any field absent from the answer stays null.
     */
    private UserInfo userInfo;
    private TokenInfo accessToken;
    private TokenInfo refreshToken;
    private List<Integer> providers;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TokenInfo getAccessToken() {
        return accessToken;
    }

    public TokenInfo getRefreshToken() {
        return refreshToken;
    }

    /**
     * Returned as parsed, not copied.
     */
    public List<Integer> getProviders() {
        return providers;
    }
}
