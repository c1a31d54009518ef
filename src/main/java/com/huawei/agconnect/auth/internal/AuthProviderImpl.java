/*
 * Adapts the auth service to the core AuthProvider interface. Each call looks up AGConnectAuth for
 * the stored instance and forwards to it, turning the current user's TokenResult into a TokenImpl.
 * No user state is kept here, so uid and tokens always come from the auth service's current user
 * at call time.
 */
package com.huawei.agconnect.auth.internal;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.Token;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

public class AuthProviderImpl implements AuthProvider {
    private final AGConnectInstance instance;

    public AuthProviderImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
    }

    @Override
    public ResultTask<Token> getTokens() {
        // Defaults to forceRefresh false.
        return getTokens(false);
    }

    @Override
    public ResultTask<Token> getTokens(boolean forceRefresh) {
        final TaskCompletionSource<Token> source = new TaskCompletionSource<>();
        final AGConnectAuth agConnectAuth = AGConnectAuth.getInstance(instance);
        // Having no signed-in user is not an error: the task succeeds with a null Token, so
        // callers must null-check the result.
        if (agConnectAuth.getCurrentUser() == null) {
            source.setResult(null);
        } else {
            // forceRefresh is passed to the user's getToken unchanged. This adapter only
            // repackages the outcome on the background executor.
            agConnectAuth.getCurrentUser().getToken(forceRefresh)
                    .addOnCompleteListener(TaskExecutors.background(), new OnCompleteListener<TokenResult>() {
                        @Override
                        public void onComplete(ResultTask<TokenResult> task) {
                            if (task.isSuccessful()) {
                                TokenResult tokenResult = task.getResult();
                                // Only the expiry period and the token string are carried over,
                                // and issuedAt and notBefore are set to 0. For example, a
                                // TokenResult with period 3600 and token t gives a Token with
                                // expiration 3600, issuedAt 0 and notBefore 0.
                                TokenImpl token = new TokenImpl(tokenResult.getExpirePeriod()
                                        , 0, 0, tokenResult.getToken());
                                source.setResult(token);
                            } else {
                                source.setException(task.getException());
                            }
                        }
                    });
        }
        return source.getTask();
    }

    @Override
    public String getUid() {
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        // Returns null when nobody is signed in.
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : null;
    }

    @Override
    public void addTokenListener(OnTokenListener listener) {
        AGConnectAuth.getInstance(instance).addTokenListener(listener);
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        AGConnectAuth.getInstance(instance).removeTokenListener(listener);
    }
}
