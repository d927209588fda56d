/*
 * Lists the certificate authorities of the single constant. getCertificates builds a trust manager
 * factory with the runtime's default algorithm and collects the accepted issuers of every X509
 * trust manager it makes.
 */
package t3.utils.security.truststore;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The certificate authorities that TLS connections trust. */
public enum TrustStore {
    /** The authorities the Java runtime trusts by default (its cacerts). */
    SYSTEM;

    public List<X509Certificate> getCertificates() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the runtime's default trust store.
        factory.init((KeyStore) null);
        List<X509Certificate> certificates = new ArrayList<>();
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                // Issuers are appended in manager order, and duplicates across managers are kept.
                certificates.addAll(List.of(((X509TrustManager) manager).getAcceptedIssuers()));
            }
        }
        return certificates;
    }
}
