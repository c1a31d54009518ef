package com.huawei.agconnect.cloud.storage.http;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler for request URLs: opens them through the platform's own handler for the scheme,
 * so http gives an HttpURLConnection and https an HttpsURLConnection.
 */
public class CustomStreamHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // The URL is parsed again without this handler so the platform's handler for the scheme
        // opens it; url.openConnection() would call back into this method.
        return new URL(url.toExternalForm()).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return new URL(url.toExternalForm()).openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        // -1 tells URL that no default port is known for the scheme.
        return -1;
    }
}
