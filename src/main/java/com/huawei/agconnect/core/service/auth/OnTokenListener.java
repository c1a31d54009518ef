package com.huawei.agconnect.core.service.auth;

/**
 * Hears changes of the user token.
 */
public interface OnTokenListener {
    /**
     * Called with the new state and token at each change.
     */
    void onChanged(TokenSnapshot snapshot);
}
