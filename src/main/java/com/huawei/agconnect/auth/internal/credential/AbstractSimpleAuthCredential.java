package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * Describes the abstract simple authentication credential.
 *
 * <p>The subclasses that inherit this abstract class should override the fillRequest and getProvider methods to set parameters for the request.
 *
 * @see AGConnectAuthCredential
 */
public abstract class AbstractSimpleAuthCredential implements AGConnectAuthCredential {

    /**
     * Set by each subclass constructor; most single-argument constructors default it to true.
     */
    protected boolean persistent;

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * Implementations set provider and token on the builder and keep the provider equal to
     * getProvider.
     */
    public abstract void fillRequest(SignInRequestBuilder builder);

    public abstract void fillRequest(AuthRequest builder);
}
