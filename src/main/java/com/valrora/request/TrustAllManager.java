/*
 * Implements X509TrustManager by handing every client check, server check and the accepted issuers
 * to the platform's default X509 trust manager. That manager is found once, in the constructor,
 * from the default algorithm and the system trust store. A CertificateException from it is
 * rethrown unchecked, so a rejected chain still leaves these methods as a CertificateException.
 */
package com.valrora.request;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory factory;
    private final X509TrustManager defaultManager;

    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
        this.defaultManager = defaultTrustManager();
    }

    public X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            defaultManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            throw rethrow(e);
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            defaultManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw rethrow(e);
        }
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store; the first
            // X509TrustManager it returns is the one kept.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // A failure to build the factory, or a factory with no X509 manager, surfaces from the
            // constructor as IllegalStateException.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
