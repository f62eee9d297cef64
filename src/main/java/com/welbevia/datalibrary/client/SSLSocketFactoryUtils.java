/*
 * Supplies the TLS pieces that RetrofitClient installs on its OkHttp client: a socket factory and
 * an X.509 trust manager, both built from the platform's default trust store, and a hostname
 * verifier that defers to the platform default. Each method builds new objects on every call and
 * returns null instead of throwing when setup fails.
 */
package com.welbevia.datalibrary.client;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocketFactoryUtils {
    /**
     * Builds a TLS factory around the trust manager from createDefaultTrustManager(). Returns null if
     * the context cannot be created, because the exception is discarded.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{createDefaultTrustManager()}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }

        return sslSocketFactory;
    }

    public static X509TrustManager createDefaultTrustManager() {
        X509TrustManager tm = null;

        try {
            // Use the platform's default trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first X509TrustManager the factory offers; if none is present, null is
            // returned.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    tm = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return tm;
    }

    public static class DefaultHostnameVerifier implements HostnameVerifier {
        public DefaultHostnameVerifier() {
        }

        public boolean verify(String hostname, SSLSession session) {
            // Defers entirely to the verifier HttpsURLConnection uses by default, so hostnames are
            // checked as in standard HTTPS connections.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
