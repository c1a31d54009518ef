/*
 * Holds four values set once by the constructor and returned unchanged by the getters; nothing
 * checks them, so null or empty strings pass through as given.
 */
package com.huawei.agconnect.auth;

/**
 * The OAuth 2.0 values of a Twitter login that the server exchanges for the user.
 */
public class TwitterAuthParam {
    private final String clientId;
    private final String authCode;
    /**
     * In OAuth 2.0 with PKCE, this is the secret whose derived challenge accompanied the original
     * authorization request.
     */
    private final String codeVerifier;
    private final String redirectUrl;

    public TwitterAuthParam(String clientId, String authCode, String codeVerifier, String redirectUrl) {
        this.clientId = clientId;
        this.authCode = authCode;
        this.codeVerifier = codeVerifier;
        this.redirectUrl = redirectUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
