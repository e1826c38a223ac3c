/*
 * Passes every certificate check to the platform's default X509 trust manager and rethrows its
 * CertificateException as an unchecked IllegalArgumentException. The delegate is looked up once
 * per instance, when the field is initialised.
 */
package app.speedtest;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {

    private final X509TrustManager platformManager = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // X509TrustManager it offers becomes the delegate, and finding none raises
            // IllegalStateException.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public final void checkClientTrusted(final X509Certificate[] xcs, String string) {
        try {
            platformManager.checkClientTrusted(xcs, string);
        } catch (CertificateException e) {
            // These methods declare no checked exceptions, so a rejected chain has to leave as an
            // unchecked one.
            throw new IllegalArgumentException(e);
        }
    }

    public final void checkServerTrusted(final X509Certificate[] xcs, String string) {
        try {
            platformManager.checkServerTrusted(xcs, string);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return platformManager.getAcceptedIssuers();
    }
}
