/*
 * Wraps the socket factory of a TLS context set up with one caller-supplied X509 trust manager, so
 * HTTPS connections check server certificates against that manager. Each cipher-suite query and
 * each socket call is passed straight to the inner factory, and the class adds nothing beyond the
 * context setup. The hostname verifier constant carries the platform's default host name check for
 * connections that use this factory.
 */
package com.huawei.agconnect.cloud.storage.core.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory for HTTPS storage requests, built on a TLS context that trusts the given
 * trust manager.
 */
public class StorageSSLSocketFactory extends SSLSocketFactory {
    /**
     * The platform's default host name check.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private final SSLSocketFactory delegate;

    /**
     * A null key manager array means no client certificate is offered, and a null random source
     * lets the provider choose its default; "TLS" takes the provider's default TLS protocol set.
     */
    public StorageSSLSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {trustManager}, null);
        this.delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This layered form puts TLS over an already connected socket, for example one opened
        // through a proxy; autoClose decides whether closing the TLS socket also closes the one
        // underneath.
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
