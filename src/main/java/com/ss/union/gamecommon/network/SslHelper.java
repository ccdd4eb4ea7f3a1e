/*
 * Builds the TLS setup from the platform's default trust store and exposes the platform's default
 * host name verifier, read once when the class loads.
 */
package com.ss.union.gamecommon.network;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of HttpClient: the platform's trusted certificates and host name checks.
 */
public class SslHelper {
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static class SslConfig {
        public final SSLSocketFactory socketFactory;
        public final X509TrustManager trustManager;

        SslConfig(SSLSocketFactory socketFactory, X509TrustManager trustManager) {
            this.socketFactory = socketFactory;
            this.trustManager = trustManager;
        }
    }

    public static SslConfig createSslConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                // If several X509 managers are offered, the last one wins.
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Uses no client key managers and the default random source; SslConfig pairs the
            // socket factory with the same trust manager it was built on.
            context.init(null, new TrustManager[]{trustManager}, null);
            return new SslConfig(context.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException("no TLS", e);
        }
    }
}
