package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import org.json.JSONObject;

import tasks.AsyncExecutor;
import tasks.ResultTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends requests to the configured gateway over HTTP, on a background thread, and reads the answers.
 */
public final class BackendService {
    /**
     * The method code of a GET request.
     */
    public static final int GET = 0;

    /**
     * The method code of a POST request.
     */
    public static final int POST = 1;

    private static final String TAG = "BackendService";

    /**
     * How the user's access token is asked for.
     */
    public enum AccessTokenType {
        /**
         * Attach the token when a user is signed in, and send without one otherwise.
         */
        EXPECT
    }

    private BackendService() {
    }

    /**
     * Sends the request and reads the answer as the given type: String gives the body text, any other type the
     * body's JSON read by the options' adapter factory. A failure is an {@link AGCException} with the server's
     * code and message, or with the HTTP status when the body names none.
     *
     * @param request the request, with its {@code @Url}, {@code @Header} and {@code @Body} fields
     * @param method {@link #GET} or {@link #POST}
     * @param responseType the type of the result
     * @param options the tokens, adapter factory, timeout and instance of the call
     * @return the task of the answer
     */
    public static <T> ResultTask<T> sendRequest(final BaseRequest request, final int method,
                                                final Class<T> responseType, final Options options) {
        // The caller gets the task at once; the token waits and the HTTP exchange run inside
        // execute on the executor.
        return AsyncExecutor.submit(new Callable<T>() {
            @Override
            public T call() throws AGCException {
                return execute(request, method, responseType, options);
            }
        });
    }

    /**
     * Order matters here: tokens are fetched before the request's fields are read, so a user token
     * stored in accessToken goes out as the access_token header. An AGCException from a token wait
     * or from the server passes through unchanged, while IOException and reflection failures
     * become code -1.
     */
    private static <T> T execute(BaseRequest request, int method, Class<T> responseType, Options options)
            throws AGCException {
        AGConnectInstance instance = options.app != null ? options.app : AGConnectInstance.getInstance();
        Map<String, String> headers = new LinkedHashMap<>();
        // The Authorization header is put first, and the containsKey check below keeps earlier
        // entries, so a request field marked @Header("Authorization") cannot replace it.
        if (options.clientToken) {
            Token token = await(instance.getService(CredentialsProvider.class).getTokens(), options);
            headers.put("Authorization", "Bearer " + token.getTokenString());
        }
        if (options.accessToken || options.accessTokenExtra) {
            AuthProvider authProvider = instance.getService(AuthProvider.class);
            // With no auth service, or no signed-in user (a null token), the request is sent
            // without access_token, as EXPECT describes.
            Token token = authProvider == null ? null : await(authProvider.getTokens(), options);
            if (token != null) {
                request.accessToken = token.getTokenString();
                if (options.accessTokenExtra) {
                    // setAccessToken is public and can be overridden, so this call also reaches a
                    // subclass's handling. The base version writes the same field again.
                    request.setAccessToken(token.getTokenString());
                }
            }
        }
        String url = null;
        Object body = null;
        try {
            // Subclass fields are seen first, so for a repeated @Header name the subclass value
            // wins. For @Url and @Body each match overwrites, even with null, so the one nearest
            // Object wins.
            for (Class<?> c = request.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Needed because these fields are private to each request class.
                    field.setAccessible(true);
                    Object value = field.get(request);
                    if (field.isAnnotationPresent(Url.class)) {
                        url = (String) value;
                    } else if (field.isAnnotationPresent(Body.class)) {
                        body = value;
                    } else if (field.isAnnotationPresent(Header.class) && value != null
                            && !headers.containsKey(field.getAnnotation(Header.class).value())) {
                        headers.put(field.getAnnotation(Header.class).value(), String.valueOf(value));
                    }
                }
            }
            // The same factory writes the body and reads the answer, so both follow one JSON
            // mapping.
            Adapter.Factory factory = options.factory != null ? options.factory : new JsonBodyAdapterFactory();
            String text = send(gatewayUrl(instance, url), method, headers,
                    factory.requestBodyAdapter().adapt(body), options);
            // String skips the adapter, so an empty body gives "" rather than the null the JSON
            // adapter returns.
            return responseType == String.class ? responseType.cast(text)
                    : factory.responseBodyAdapter(responseType).adapt(text);
        } catch (IOException | IllegalAccessException e) {
            Logger.w(TAG, "request failed: " + e.getMessage());
            // String.valueOf turns a null message into the text "null".
            throw new AGCException(String.valueOf(e.getMessage()), -1);
        }
    }

    /**
     * Replaces the scheme and host of the request's URL with the gateway address of the instance.
     */
    private static String gatewayUrl(AGConnectInstance instance, String url) throws IOException {
        String gateway = instance.getOptions().getString("agcgw/url");
        if (gateway == null || url == null) {
            // Thrown as IOException, so execute reports it as an AGCException with code -1.
            throw new IOException("no gateway address or request URL");
        }
        if (!gateway.contains("://")) {
            gateway = "https://" + gateway;
        }
        while (gateway.endsWith("/")) {
            gateway = gateway.substring(0, gateway.length() - 1);
        }
        // getFile keeps the path and query of the request URL and drops its scheme, host and port.
        return gateway + new URL(url).getFile();
    }

    private static String send(String url, int method, Map<String, String> headers, String body, Options options)
            throws IOException, AGCException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // One value serves both connect and read: the default 20 seconds gives 20000 ms each.
            // It also bounds each token wait, so one call can take several times this long.
            int timeout = (int) options.timeUnit.toMillis(options.timeout);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method == GET ? "GET" : "POST");
            // Set before the header loop, so a request header named Content-Type replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method != GET) {
                // A POST with no body sends zero bytes. The length is counted in UTF-8 bytes,
                // because fixed-length mode needs the exact byte count, not the char count.
                byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up use the error stream, which can be null; read turns that into
            // "".
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any status outside 2xx, an unfollowed 3xx included, becomes an AGCException.
            if (status / 100 != 2) {
                throw error(status, text);
            }
            return text;
        } finally {
            // Runs on success and failure alike, after the body has been read in full.
            connection.disconnect();
        }
    }

    /**
     * Reads the error an answer reports: the code and message of its {"ret":{"code","msg"}} body, or the status.
     */
    private static AGCException error(int status, String text) {
        // Example: {"ret":{"code":1,"msg":"x"}} gives code 1 and message "x", and a missing msg
        // gives "". Anything else, such as HTML or "", falls back to the status, e.g. "HTTP 503"
        // with code 503.
        try {
            JSONObject ret = new JSONObject(text).getJSONObject("ret");
            return new AGCException(ret.optString("msg"), ret.getInt("code"));
        } catch (Exception e) {
            return new AGCException(text == null || text.isEmpty() ? "HTTP " + status : text, status);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end. It returns 0 only for an empty buffer, which 8192 rules
            // out.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Waits with the same timeout as the HTTP exchange. A failed task rethrows its AGCException as
     * it is; other causes, interruption and timeout become code -1.
     */
    private static <T> T await(ResultTask<T> task, Options options) throws AGCException {
        try {
            return AsyncExecutor.await(task, options.timeout, options.timeUnit);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof AGCException ? (AGCException) cause
                    : new AGCException("cannot get a token: " + cause, -1);
        } catch (InterruptedException | TimeoutException e) {
            throw new AGCException("cannot get a token: " + e, -1);
        }
    }

    /**
     * What a request attaches and how it is sent.
     */
    public static final class Options {
        private boolean accessToken;

        private boolean accessTokenExtra;

        private AccessTokenType accessTokenType = AccessTokenType.EXPECT;

        private boolean clientToken;

        private Adapter.Factory factory;

        /**
         * Read together with timeUnit, so the default is 20 seconds.
         */
        private long timeout = 20;

        private TimeUnit timeUnit = TimeUnit.SECONDS;

        private AGConnectInstance app;

        private Options() {
        }

        /**
         * Builds the options of a request.
         */
        public static final class Builder {
            /**
             * build hands out this same object, so setter calls made after build change options
             * already returned.
             */
            private final Options options = new Options();

            /**
             * Sends the signed-in user's token in the access_token header.
             */
            public Builder accessToken(boolean accessToken) {
                options.accessToken = accessToken;
                return this;
            }

            /**
             * Also hands the user's token to the request's {@link BaseRequest#setAccessToken(String)}.
             */
            public Builder accessTokenExtra(boolean accessTokenExtra) {
                options.accessTokenExtra = accessTokenExtra;
                return this;
            }

            public Builder accessTokenType(AccessTokenType accessTokenType) {
                options.accessTokenType = accessTokenType;
                return this;
            }

            /**
             * Sends the app's client token in the Authorization header.
             */
            public Builder clientToken(boolean clientToken) {
                options.clientToken = clientToken;
                return this;
            }

            public Builder factory(Adapter.Factory factory) {
                options.factory = factory;
                return this;
            }

            /**
             * Sets the connect and read timeout of the HTTP exchange.
             */
            public Builder timeout(long timeout) {
                // Also bounds each token wait in execute. The value is read in timeUnit.
                options.timeout = timeout;
                return this;
            }

            public Builder timeUnit(TimeUnit timeUnit) {
                options.timeUnit = timeUnit;
                return this;
            }

            /**
             * Sets the instance whose gateway and tokens the request uses; the default instance otherwise.
             */
            public Builder app(AGConnectInstance app) {
                options.app = app;
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }
}
