package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Signs in anonymously with the device's AAID as the token.
 */
public class AnonymousSignInRequest extends AuthRequest {
    /**
     * No token is set here; the AAID goes in through setToken before posting.
     */
    public AnonymousSignInRequest(AGConnectInstance instance) {
        super(instance, "signin-anonymous");
    }
}
