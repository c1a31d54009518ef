/*
 * Targets the signin path; provider, token and extra data come from the inherited AuthRequest
 * setters.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Signs in with a credential.
 */
public class CredentialSignInRequest extends AuthRequest {
    public CredentialSignInRequest(AGConnectInstance instance) {
        super(instance, "signin");
    }
}
