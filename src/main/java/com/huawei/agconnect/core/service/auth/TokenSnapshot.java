package com.huawei.agconnect.core.service.auth;

/**
 * The user token at a change of the sign-in state.
 */
public interface TokenSnapshot {
    /**
     * The sign-in state after the change.
     */
    enum State {
        SIGNED_IN,
        TOKEN_UPDATED,
        SIGNED_OUT
    }

    State getState();

    /**
     * The user token as of the state that getState reports.
     */
    String getToken();
}
