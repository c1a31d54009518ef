/*
 * Wraps the user from a sign-in or sign-up so callers read it through SignInResult.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.SignInResult;

/**
 * Holds the user a sign-in or sign-up gave.
 */
public class SignInResultImpl implements SignInResult {
    /**
     * Set once at construction; getUser returns this same reference.
     */
    private final AGConnectUser user;

    public SignInResultImpl(AGConnectUser user) {
        this.user = user;
    }

    @Override
    public AGConnectUser getUser() {
        return user;
    }
}
