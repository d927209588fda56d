package t3.common.license.connectivity;

import java.io.IOException;

import t3.common.services.license.LicenseServerClient;

/**
 * Checks that the licence server can be reached with the current proxy settings.
 */
public class ConnectivityChecker {

    /** Returns when the server answers; throws with the server's or the network's reason otherwise. */
    public void checkConnectivity(int timeoutMillis) throws IOException {
        // Success is only the absence of an exception; nothing is returned.
        new LicenseServerClient().testConnection(timeoutMillis);
    }
}
