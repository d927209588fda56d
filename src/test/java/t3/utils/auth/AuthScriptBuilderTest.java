package t3.utils.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.connman.Password;

class AuthScriptBuilderTest {

    private static Connection2 connection(AuthMechanism mechanism, String user, String password) {
        Connection2 c = new Connection2();
        c.setAuthMechanism(mechanism);
        c.setUsername(user);
        c.setPassword(Password.of(password));
        return c;
    }

    @Test
    void scramCommandEscapesQuotesInCredentials() {
        assertEquals("db.auth(\"ann\", \"p\\\"w\\\\x\");",
                AuthScriptBuilder.buildAuthCommand(connection(AuthMechanism.SHA256, "ann", "p\"w\\x")));
    }

    @Test
    void kerberosCommandLeavesOutAnEmptyPassword() {
        assertEquals("db.getSiblingDB(\"$external\").auth({mechanism: \"GSSAPI\", user: \"ann@EX.COM\", serviceName: \"mongodb\"})",
                AuthScriptBuilder.buildAuthCommand(connection(AuthMechanism.KERBEROS, "ann@EX.COM", "")));
    }

    @Test
    void unsupportedLdapMechanismPointsToTheEnterpriseShell() {
        String message = AuthScriptBuilder.formatAuthError(connection(AuthMechanism.LDAP, "ann", "pw"),
                "MongoServerError: Unsupported mechanism PLAIN");
        assertTrue(message.startsWith("Authentication Failed.\n\nKERBEROS and LDAP authentication methods are not supported"), message);
    }
}
