package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.AuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequestBuilder;

/**
 * Abstract class of AGConnectAuthCredential
 */
public abstract class AbstractAuthCredential implements AGConnectAuthCredential {
    /**
     * Package-private, so only subclasses in this package set it; it is sent as extra data by the
     * subclasses that build it.
     */
    String password;

    /**
     * Set alongside the password by the shown subclasses and serialized next to it in their extra
     * data.
     */
    String verifyCode;

    /**
     * Returns the password
     *
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * to give SignInRequestBuilder values for requied
     *
     * @param builder SignInRequestBuilder
     */
    public abstract void fillRequest(SignInRequestBuilder builder);

    /**
     * to give AuthRequest values for requied
     *
     * @param builder AuthRequest
     */
    public abstract void fillRequest(AuthRequest builder);

    /**
     * get default provider = -1
     *
     * @return provider
     * @hide
     */
    @Override
    public int getProvider() {
        // Subclasses override this with their own provider number; -1 is returned only when a
        // subclass does not.
        return -1;
    }
}
