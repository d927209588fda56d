package t3.utils.connman;

/**
 * How a connection authenticates, with the driver's mechanism name for each.
 */
public enum AuthMechanism {
    NONE(null, "None"),
    SHA1("SCRAM-SHA-1", "SCRAM-SHA-1"),
    SHA256("SCRAM-SHA-256", "SCRAM-SHA-256"),
    LDAP("PLAIN", "LDAP (PLAIN)"),
    KERBEROS("GSSAPI", "Kerberos (GSSAPI)"),
    X509("MONGODB-X509", "X.509"),
    MONGODB_AWS("MONGODB-AWS", "AWS IAM"),
    OIDC("MONGODB-OIDC", "OIDC");

    private final String mechanismName;
    private final String label;

    AuthMechanism(String mechanismName, String label) {
        this.mechanismName = mechanismName;
        this.label = label;
    }

    /** The authMechanism value of a connection string, null for NONE. */
    public String getMechanismName() {
        return mechanismName;
    }

    public String getLabel() {
        return label;
    }

    /** The mechanism for a connection string's authMechanism value; a user without one means SCRAM. */
    public static AuthMechanism fromMechanismName(String name, boolean hasUser) {
        for (AuthMechanism m : values()) {
            if (m.mechanismName != null && m.mechanismName.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return hasUser ? SHA256 : NONE;
    }
}
