/*
 * Opens an HttpURLConnection for a URL. For https URLs it installs a socket factory built from the
 * trust manager that TrustManagerProvider gives for the instance's context, plus that factory's
 * hostname verifier. Other schemes get the platform connection unchanged. Errors while building
 * the socket factory are logged. NoSuchAlgorithmException is rethrown as is, and key, certificate
 * and keystore errors are wrapped in IOException, so callers handle only the two declared
 * exception types.
 */
package com.huawei.agconnect.cloud.storage.core.net.connection;

import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.net.ssl.StorageSSLSocketFactory;
import com.huawei.agconnect.cloud.storage.core.net.ssl.TrustManagerProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

public class HttpURLConnectionFactoryImpl implements HttpURLConnectionFactory {

    private static final String TAG = "FactoryImpl";

    @Override
    public HttpURLConnection createConnection(URL url, AGConnectInstance agConnectInstance) throws IOException, NoSuchAlgorithmException {
        // The scheme test ignores case, so "HTTPS" and "https" both take the secure branch.
        boolean secure = "https".equalsIgnoreCase(url.getProtocol());
        if (secure) {
            // The cast holds because the platform returns an HttpsURLConnection for an https URL;
            // nothing has connected yet, so the socket factory and verifier can still be set.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                StorageSSLSocketFactory sslSocketFactory = new StorageSSLSocketFactory(TrustManagerProvider.getTrustManager(agConnectInstance.getContext()));
                connection.setSSLSocketFactory(sslSocketFactory);
                connection.setHostnameVerifier(StorageSSLSocketFactory.HOSTNAME_VERIFIER);
                return connection;
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException exception when create sslSocketFactory ", e);
                // Rethrown unchanged because the method signature already declares this type.
                throw e;
            } catch (KeyManagementException e) {
                Log.e(TAG, "KeyManagementException exception when create sslSocketFactory ", e);
                throw new IOException(e);
            } catch (CertificateException e) {
                Log.e(TAG, "CertificateException exception when create sslSocketFactory ", e);
                throw new IOException(e);
            } catch (KeyStoreException e) {
                Log.e(TAG, "KeyStoreException exception when create sslSocketFactory ", e);
                throw new IOException(e);
            }
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }
}
