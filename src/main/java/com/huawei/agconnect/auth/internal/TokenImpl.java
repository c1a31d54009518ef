/*
 * A value object that serves three token interfaces from one set of fields. getExpiration and
 * getExpirePeriod both return expirePeriod, and getToken and getTokenString both return token. The
 * four-argument constructor leaves state null. The state constructor sets all three time values to
 * 0, for snapshots that carry only a state and a token.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

public class TokenImpl implements TokenResult, Token, TokenSnapshot {
    private long expirePeriod;
    private long issuedAt;
    private long notBefore;
    private String token;
    private State state;

    public TokenImpl(long expirePeriod, long issuedAt, long notBefore, String token) {
        this.expirePeriod = expirePeriod;
        this.issuedAt = issuedAt;
        this.notBefore = notBefore;
        this.token = token;
    }

    /**
     * For example, TokenImpl(SIGNED_OUT, null) gives state SIGNED_OUT, expiration 0 and a null
     * token.
     */
    public TokenImpl(State state, String token) {
        this(0, 0, 0, token);
        this.state = state;
    }

    @Override
    public long getExpiration() {
        return expirePeriod;
    }

    @Override
    public long getExpirePeriod() {
        return expirePeriod;
    }

    @Override
    public long getIssuedAt() {
        return issuedAt;
    }

    @Override
    public long getNotBefore() {
        return notBefore;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getTokenString() {
        return token;
    }
}
