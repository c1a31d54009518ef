/*
 * Holds one signed-in user and its access and refresh tokens, filled by Builder from a sign-in
 * answer or by loading. getToken serves the cached access token until its expiry time, and
 * otherwise posts a refresh request through AuthBackend on the bound instance. On success,
 * updateAccessToken writes the new token and, if this object is still the instance's current user,
 * has the user store save it with state TOKEN_UPDATED. bindInstance must run before any refresh,
 * since a missing instance fails getToken with NOT_SIGN_IN.
 */
package com.huawei.agconnect.auth.internal.user;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.auth.internal.TokenImpl;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.agconnect.auth.internal.server.request.RefreshTokenRequest;
import com.huawei.agconnect.auth.internal.server.response.RefreshTokenResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInResponse;
import com.huawei.agconnect.auth.internal.server.response.TokenInfo;
import com.huawei.agconnect.auth.internal.server.response.UserInfo;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

import java.util.List;

/**
 * The signed-in user and its tokens. It is stored as JSON with its fields by name, so it keeps
 * plain fields and a no-arg constructor; the instance it belongs to is bound after loading.
 */
public class AGConnectDefaultUser implements AGConnectUser {
    private static final String TAG = "AGConnectDefaultUser";

    private String uid;
    private boolean anonymous;
    private String email;
    private String phone;
    private int providerType;
    private List<Integer> providers;
    private String accessToken;
    /**
     * Validity in seconds as the server sent it, passed unchanged into TokenImpl.
     */
    private long accessTokenValidPeriod;
    /**
     * Absolute expiry in epoch milliseconds, computed when a token is set; it stays 0 until then,
     * so the cached path in getToken is never taken.
     */
    private long accessTokenExpireAt;
    private String refreshToken;
    private int passwordSetted;
    /**
     * Transient, so it is not stored with the other fields; after loading it stays null until
     * bindInstance sets it.
     */
    private transient AGConnectInstance instance;

    public AGConnectDefaultUser() {
    }

    /**
     * Builds the user of a credential sign-in from the server's answer.
     *
     * @param response the answer
     * @param credential the credential that signed in
     * @return the user
     */
    public static AGConnectDefaultUser fromSignInResponse(SignInResponse response,
        AGConnectAuthCredential credential) {
        // providerType comes from the credential, not the answer; a null access token or userInfo
        // leaves those fields at their defaults, and a null refresh token or provider list sets
        // null.
        return new Builder().setUserInfo(response.getUserInfo())
            .setAccessToken(response.getAccessToken())
            .setRefreshToken(response.getRefreshToken())
            .setProviderType(credential.getProvider())
            .setProviders(response.getProviders())
            .build();
    }

    public void bindInstance(AGConnectInstance instance) {
        this.instance = instance;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public int getPasswordSetted() {
        return passwordSetted;
    }

    /**
     * Kept as 1 or 0 so it matches the int flag that UserInfo carries.
     */
    public void setPasswordSetted(boolean passwordSetted) {
        this.passwordSetted = passwordSetted ? 1 : 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Answers with the stored token while it is valid; when forced or expired it gets a new one
     * with the refresh token, stores it and tells the token listeners.
     */
    @Override
    public ResultTask<TokenResult> getToken(boolean forceRefresh) {
        final TaskCompletionSource<TokenResult> source = new TaskCompletionSource<>();
        // No network call only when not forced, a token exists and the current time is strictly
        // before the expiry.
        if (!forceRefresh && accessToken != null && System.currentTimeMillis() < accessTokenExpireAt) {
            source.setResult(new TokenImpl(accessTokenValidPeriod, 0, 0, accessToken));
            return source.getTask();
        }
        // Without a bound instance or a refresh token no refresh is possible, so the task fails at
        // once.
        if (instance == null || refreshToken == null) {
            source.setException(new AGCAuthException(AGCAuthException.getMsgByCode(AGCAuthException.NOT_SIGN_IN),
                AGCAuthException.NOT_SIGN_IN));
            return source.getTask();
        }
        // The answer is handled on a background executor; the task returned below completes later
        // from one of the two listeners.
        new AuthBackend(instance).post(new RefreshTokenRequest(refreshToken), RefreshTokenResponse.class)
            .addOnSuccessListener(TaskExecutors.background(), new OnSuccessListener<RefreshTokenResponse>() {
                @Override
                public void onSuccess(RefreshTokenResponse response) {
                    // An answer that arrives can still carry a nonzero ret code; the task then
                    // fails with an AGCAuthException built from it, and the old token stays.
                    if (!response.isSuccess()) {
                        source.setException(new AGCAuthException(response));
                        return;
                    }
                    TokenImpl token = updateAccessToken(response.getAccessToken());
                    source.setResult(token);
                }
            }).addOnFailureListener(TaskExecutors.background(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.w(TAG, "refresh token failed");
                    // Transport or HTTP failures pass their exception through unchanged.
                    source.setException(e);
                }
            });
        return source.getTask();
    }

    private TokenImpl updateAccessToken(TokenInfo tokenInfo) {
        // The three token fields are written together under this object's monitor.
        synchronized (this) {
            setAccessToken(tokenInfo);
        }
        // Only the current user of the instance is stored again and announced.
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        if (auth instanceof AGConnectAuthImpl && auth.getCurrentUser() == this) {
            ((AGConnectAuthImpl) auth).getUserStore().updateUser(this, TokenSnapshot.State.TOKEN_UPDATED);
        }
        // Built from the fields after the update; if the answer had no token, they were left as
        // before, so the old token is returned.
        return new TokenImpl(accessTokenValidPeriod, 0, 0, accessToken);
    }

    private void setAccessToken(TokenInfo tokenInfo) {
        // A null TokenInfo leaves every token field unchanged.
        if (tokenInfo != null) {
            accessToken = tokenInfo.getToken();
            accessTokenValidPeriod = tokenInfo.getValidPeriod();
            // Seconds become milliseconds: validPeriod 3600 set at time 1,000,000 ms gives an
            // expiry of 4,600,000 ms.
            accessTokenExpireAt = System.currentTimeMillis() + tokenInfo.getValidPeriod() * 1000;
        }
    }

    /**
     * Builds an AGConnectDefaultUser.
     */
    public static class Builder {
        /**
         * Each Builder fills one user, and build returns that same object, so setter calls after
         * build still change it.
         */
        private final AGConnectDefaultUser user = new AGConnectDefaultUser();

        public Builder setUserInfo(UserInfo userInfo) {
            // A null UserInfo changes nothing; otherwise all four account fields are overwritten,
            // nulls included.
            if (userInfo != null) {
                user.uid = userInfo.getUid();
                user.email = userInfo.getEmail();
                user.phone = userInfo.getPhone();
                user.passwordSetted = userInfo.getPasswordSetted();
            }
            return this;
        }

        public Builder setUid(String uid) {
            user.uid = uid;
            return this;
        }

        public Builder setEmail(String email) {
            user.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            user.phone = phone;
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            user.anonymous = anonymous;
            return this;
        }

        public Builder setAccessToken(TokenInfo accessToken) {
            // Goes through the user's setAccessToken, so the expiry counts from the moment the
            // builder runs.
            user.setAccessToken(accessToken);
            return this;
        }

        public Builder setRefreshToken(TokenInfo refreshToken) {
            // Only the token string is kept; the refresh token's validity period is dropped.
            user.refreshToken = refreshToken == null ? null : refreshToken.getToken();
            return this;
        }

        public Builder setProviderType(int providerType) {
            user.providerType = providerType;
            return this;
        }

        public Builder setProviders(List<Integer> providers) {
            user.providers = providers;
            return this;
        }

        public AGConnectDefaultUser build() {
            return user;
        }
    }
}
