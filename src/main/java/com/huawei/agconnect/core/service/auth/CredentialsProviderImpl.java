/*
 * Hands out the app's client token, reusing the cached one until its adjusted expiry and otherwise
 * posting the client id and secret to the gateway's token endpoint through BackendService. A
 * successful answer replaces the cached token, which later calls read without locking; a forced
 * refresh always goes to the server.
 */
package com.huawei.agconnect.core.service.auth;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.common.api.BackendService;
import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Url;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.ResultTask;
import tasks.SuccessContinuation;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

/**
 * Gets the app's client token from the gateway with the configured client id and secret, and keeps it until
 * shortly before it expires.
 */
@Singleton
public class CredentialsProviderImpl implements CredentialsProvider {
    /**
     * Taken off the token's lifetime, so a cached token stops being reused a minute before its
     * stated expiry.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 60_000L;

    private final AGConnectInstance instance;

    /**
     * Last token fetched; volatile so a token stored by the continuation is seen by callers on
     * other threads.
     */
    private volatile ClientToken cached;

    public CredentialsProviderImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
    }

    @Override
    public ResultTask<Token> getTokens() {
        return getTokens(false);
    }

    @Override
    public ResultTask<Token> getTokens(boolean forceRefresh) {
        // Read once into a local so the expiry check and the returned token are the same object
        // even if another call replaces the cache meanwhile.
        ClientToken token = cached;
        // Example: a token with expires_in 3600 fetched at time t is reused until t + 3,540,000
        // ms; with expires_in of 60 or less, validUntil is not later than issuedAt and each call
        // fetches anew.
        if (!forceRefresh && token != null && System.currentTimeMillis() < token.validUntil) {
            TaskCompletionSource<Token> source = new TaskCompletionSource<>();
            source.setResult(token);
            return source.getTask();
        }
        ClientTokenRequest request = new ClientTokenRequest(instance.getOptions().getString("client/client_id"),
                instance.getOptions().getString("client/client_secret"));
        // The JSONObject answer arrives as parsed, since the adapter returns a value already of
        // the asked type; a missing expires_in or access_token makes then throw JSONException.
        return BackendService.sendRequest(request, BackendService.POST, JSONObject.class,
                new BackendService.Options.Builder().app(instance).build())
                .onSuccessTask(TaskExecutors.immediate(), new SuccessContinuation<JSONObject, Token>() {
                    @Override
                    public ResultTask<Token> then(JSONObject response) throws JSONException {
                        long expiresIn = response.getLong("expires_in");
                        ClientToken token = new ClientToken(response.getString("access_token"), expiresIn);
                        cached = token;
                        TaskCompletionSource<Token> source = new TaskCompletionSource<>();
                        source.setResult(token);
                        return source.getTask();
                    }
                });
    }

    private static final class ClientTokenRequest extends BaseRequest {
        /**
         * Only the path of this URL is used: BackendService replaces its scheme and host with the
         * gateway address.
         */
        @Url
        private final String url = "http://localhost/agc/apigw/oauth2/v1/token";

        @Body
        private final JSONObject body = new JSONObject();

        ClientTokenRequest(String clientId, String clientSecret) {
            try {
                body.put("grant_type", "client_credentials").put("client_id", clientId)
                        .put("client_secret", clientSecret);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static final class ClientToken implements Token {
        private final String token;

        private final long expiresIn;

        /**
         * Set by the field initializer, which runs before the constructor body, so validUntil
         * below reads the real issue time.
         */
        private final long issuedAt = System.currentTimeMillis();

        private final long validUntil;

        ClientToken(String token, long expiresIn) {
            this.token = token;
            this.expiresIn = expiresIn;
            this.validUntil = issuedAt + expiresIn * 1000L - EXPIRY_MARGIN_MILLIS;
        }

        @Override
        public String getTokenString() {
            return token;
        }

        @Override
        public long getExpiration() {
            // The lifetime in seconds as the server sent it, not a point in time.
            return expiresIn;
        }

        @Override
        public long getIssuedAt() {
            return issuedAt;
        }

        @Override
        public long getNotBefore() {
            return issuedAt;
        }
    }
}
