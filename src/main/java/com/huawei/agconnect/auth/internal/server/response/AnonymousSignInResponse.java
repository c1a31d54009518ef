package com.huawei.agconnect.auth.internal.server.response;

/**
 * Answer of an anonymous sign-in.
 */
public class AnonymousSignInResponse extends SignInResponse {
    public String getUid() {
        // Null rather than an exception when the answer carries no userInfo.
        return getUserInfo() == null ? null : getUserInfo().getUid();
    }
}
