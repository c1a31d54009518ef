/*
 * Holds the per-request settings an AbstractHttpRequest reads: target URI, connect and read
 * timeouts, Android context and default headers. Builder collects the values with their defaults,
 * and build turns them into a RequestConfig. Its constructor copies them through Builder's static
 * accessors and derives the fixed headers.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import android.content.Context;
import android.net.Uri;

import com.huawei.agconnect.cloud.storage.internal.util.ArgumentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request config
 *
 */
public class RequestConfig {

    // Connection timeout.
    private int connectTimeout;
    // Read timeout.
    private int readTimeout;
    // Http connection headers.
    private Map<String, String> headers;
    // Target http uri.
    private Uri uri;
    // Storage context.
    private Context context;

    /**
     * Config builder
     */
    public static class Builder {
        /**
         * Timeouts are in milliseconds, as HttpURLConnection takes them, and both default to
         * 60000, which is one minute.
         */
        private int readTimeout;
        private int connectTimeout;
        /**
         * Only decides the Connection header value; it is never passed to the connection as a
         * redirect setting.
         */
        private boolean followRedirects;
        private Uri uri;
        private Context context;

        /**
         * Set config connect timeout.
         *
         * @param connectTimeout config connect timeout
         * @return builder config builder
         */
        public Builder setConnectTimeout(int connectTimeout) {
            // The value goes through ArgumentUtil.requirePositive before it is kept.
            this.connectTimeout = ArgumentUtil.requirePositive(connectTimeout, "Connection timeout");
            return this;
        }

        /**
         * Set config read timeout.
         *
         * @param readTimeout config read timeout
         * @return builder config builder
         */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = ArgumentUtil.requirePositive(readTimeout, "Read timeout");
            return this;
        }

        /**
         * A new builder has no URI, so build fails until setUri is called. The context is later
         * used for the connectivity check.
         */
        public Builder(Context context) {
            this.uri = null;
            this.connectTimeout = 60000;
            this.readTimeout = 60000;
            this.followRedirects = true;
            this.context = context;
        }

        public Builder setUri(Uri uri) {
            // A null URI is rejected here at once rather than at build time.
            if (uri == null) {
                throw new NullPointerException("uri == null");
            } else {
                this.uri = uri;
                return this;
            }
        }

        public Builder setFollowRedirects(boolean followup) {
            this.followRedirects = followup;
            return this;
        }

        public RequestConfig build() {
            // Covers the case where setUri was never called.
            if (this.uri == null) {
                throw new IllegalStateException("url == null");
            }
            return new RequestConfig(this);
        }

        /**
         * These static accessors let RequestConfig read the builder's private state without
         * instance getters.
         */
        public static int getConnectTimeout(Builder b) {
            return b.connectTimeout;
        }

        public static int getReadTimeout(Builder b) {
            return b.readTimeout;
        }

        public static Uri getUri(Builder b) {
            return b.uri;
        }

        public static boolean isFollowRedirects(Builder b) {
            return b.followRedirects;
        }

        public static Context getContext(Builder b) {
            return b.context;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getHeaders() {
        // The map is returned as is, so callers share the same instance and can change it.
        return headers;
    }

    public RequestConfig(Builder b) {
        this.uri = Builder.getUri(b);
        this.connectTimeout = Builder.getConnectTimeout(b);
        this.readTimeout = Builder.getReadTimeout(b);
        this.headers = new HashMap<>();
        // The map is created before setConnectionHeaders fills it.
        setConnectionHeaders(Builder.isFollowRedirects(b));
        this.context = Builder.getContext(b);
    }

    private void setConnectionHeaders(boolean isFollowRedirects) {
        // true gives Connection: keep-alive and false gives close. Accept-Encoding identity asks
        // the server for an uncompressed body.
        headers.put("Connection", isFollowRedirects ? "keep-alive" : "close");
        headers.put("Accept-Encoding", "identity");
    }
}
