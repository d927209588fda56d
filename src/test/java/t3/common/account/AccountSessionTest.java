package t3.common.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.utils.BundleInfo;
import t3.common.services.license.LicenseServerClient;
import t3.stubs.LicenseServerStandIn;

class AccountSessionTest {

    @Test
    void codesAreRefusedByTheStandInAndTheAccountStaysSignedOut() throws Exception {
        HttpServer server = LicenseServerStandIn.start(0);
        System.setProperty(LicenseServerClient.ADDRESS_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AccountSession session = new AccountSession();
            ExecutionException login = assertThrows(ExecutionException.class,
                    () -> session.signIn("ABCD-1234").get(10, TimeUnit.SECONDS));
            assertEquals(LicenseServerStandIn.MESSAGE, login.getCause().getMessage());
            ExecutionException activation = assertThrows(ExecutionException.class,
                    () -> session.submitActivationCode("1234").get(10, TimeUnit.SECONDS));
            assertEquals(LicenseServerStandIn.MESSAGE, activation.getCause().getMessage());

            assertFalse(AccountManager.getAccountInfo().isSignedIn());
            assertTrue(BundleInfo.getCurrentLicense().isNone());
            assertFalse(BundleInfo.isReadyToFinish());
        } finally {
            System.clearProperty(LicenseServerClient.ADDRESS_PROPERTY);
            server.stop(0);
        }
    }
}
