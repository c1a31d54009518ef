package com.huawei.agconnect.cloud.storage.core.net.connection;

import com.huawei.agconnect.AGConnectInstance;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Opens the HTTP connections that the storage requests use.
 */
public interface HttpURLConnectionFactory {
    /**
     * Opens a connection to the given URL.
     *
     * @param url target URL
     * @param agConnectInstance the instance the request belongs to
     * @return an unconnected HttpURLConnection
     * @throws IOException when the connection cannot be opened
     * @throws NoSuchAlgorithmException when the TLS setup fails
     */
    HttpURLConnection createConnection(URL url, AGConnectInstance agConnectInstance)
        throws IOException, NoSuchAlgorithmException;
}
