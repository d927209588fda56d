package t3.common.services.license;

import java.io.IOException;

import com.google.api.client.http.HttpRequestFactory;

/**
 * Client of the licence server. This build has no licence server: every call fails with an
 * {@link IOException}, so no check passes and nothing is granted.
 */
public class LicenseServerClient {

    static final String NOT_AVAILABLE = "The licence server is not available in this build.";

    /** The transport a real client would use; unused, as there is no server to reach. */
    private final HttpRequestFactory requestFactory;

    public LicenseServerClient() {
        this(null);
    }

    public LicenseServerClient(HttpRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    /** Checks that the server is reachable; always fails here. */
    public void testConnection(int timeoutMillis) throws IOException {
        throw new IOException(NOT_AVAILABLE);
    }

    /** Checks that the single sign-on domain is known to the server; always fails here. */
    public void checkSsoDomain(String domain, int timeoutMillis) throws IOException {
        throw new IOException(NOT_AVAILABLE);
    }
}
