/*
 * Fetches the current credential token and the current user access token from AGConnect services,
 * blocking the calling thread up to 30 seconds for each. Both methods return the token string.
 * They return an empty string instead when the token is missing or empty, or when the wait times
 * out, is interrupted or fails, and they log the failure rather than throwing.
 */
package com.huawei.agconnect.cloud.storage.internal.util;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;

import tasks.AsyncExecutor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CredentialUtil {
    public static String getCredential(AGConnectInstance agcInstance) {
        CredentialsProvider credentialProvider = agcInstance.getService(CredentialsProvider.class);
        String authorization = "";
        try {
            // A null token here makes getTokenString throw NullPointerException, which the
            // RuntimeException catch turns into an empty result.
            Token tokenResults =
                    AsyncExecutor.await(credentialProvider.getTokens(), 30000L, TimeUnit.MILLISECONDS);
            authorization = tokenResults.getTokenString();
            if (!TextUtils.isEmpty(authorization)) {
                return authorization;
            }
        } catch (ExecutionException | InterruptedException | TimeoutException | RuntimeException e) {
            Log.e("CredentialUtil", "failed to get current credential.");
        }
        return "";
    }

    public static String getAccessToken(AGConnectInstance agcInstance) {
        String ret = "";

        AuthProvider authProvider = agcInstance.getService(AuthProvider.class);
        try {
            Token token =
                    AsyncExecutor.await(authProvider.getTokens(), 30000L, TimeUnit.MILLISECONDS);
            // Unlike getCredential, this method checks for a null token and falls through to the
            // empty result without an exception.
            if (token != null) {
                ret = token.getTokenString();
                if (!TextUtils.isEmpty(ret)) {
                    return ret;
                }
            }

        } catch (ExecutionException | InterruptedException | TimeoutException | RuntimeException e) {
            Log.e("CredentialUtil", "failed to get current access token.");
        }
        return "";
    }
}
