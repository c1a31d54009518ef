package com.huawei.agconnect.cloud.storage.core.net.ssl;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Gives the trust manager for HTTPS storage requests: the platform's default trust store.
 */
public final class TrustManagerProvider {
    private TrustManagerProvider() {
    }

    /**
     * Returns the platform's default X509 trust manager.
     *
     * @param context the application context
     * @return the trust manager
     * @throws CertificateException when no X509 trust manager is available
     * @throws KeyStoreException when the default trust store cannot be read
     * @throws NoSuchAlgorithmException when the default algorithm is missing
     */
    public static X509TrustManager getTrustManager(Context context)
        throws CertificateException, KeyStoreException, NoSuchAlgorithmException {
        // The default algorithm is the platform's standard PKIX trust algorithm.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's system trust store.
        factory.init((KeyStore) null);
        // The first X509 manager is returned; any others are ignored.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when the factory gives no X509 manager.
        throw new CertificateException("No X509TrustManager available.");
    }
}
