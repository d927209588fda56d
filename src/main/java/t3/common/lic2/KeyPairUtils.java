/*
 * Turns a list of certificates into one PEM text, where each block holds one certificate's DER
 * encoding in Base64.
 */
package t3.common.lic2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

/** Key material in its text forms. */
public final class KeyPairUtils {

    /**
     * Private so that the class holds only static methods.
     */
    private KeyPairUtils() {
    }

    /** The certificates one after another in PEM form ("-----BEGIN CERTIFICATE-----" blocks). */
    public static String printInPemFormat(List<X509Certificate> certificates) throws IOException {
        // The MIME encoder breaks the Base64 text every 64 characters with a bare newline and adds
        // no break after the last line, which is why a newline comes before the END marker.
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        StringBuilder pem = new StringBuilder();
        for (X509Certificate certificate : certificates) {
            try {
                pem.append("-----BEGIN CERTIFICATE-----\n")
                        .append(encoder.encodeToString(certificate.getEncoded()))
                        .append("\n-----END CERTIFICATE-----\n");
            } catch (CertificateEncodingException e) {
                throw new IOException("A certificate could not be encoded", e);
            }
        }
        // An empty list gives an empty string.
        return pem.toString();
    }
}
