/*
 * Turns a connection's mechanism, user, password and service name into a one-line shell script
 * that authenticates, and turns a failed attempt's error text into a message for the user.
 * buildAuthCommand picks one private builder per script shape from the mechanism. Each builder
 * passes every inserted value through StringEscaper before placing it between double quotes.
 * formatAuthError is separate: it looks at the mechanism and the error text to choose one of four
 * messages. All methods are static and share no state.
 */
package t3.utils.auth;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection2;
import t3.utils.common.ShellException;
import app.utils.BundleInfo;

class AuthScriptBuilder {

	/**
	 * Builds an authentication command based on the connection's authentication method.
	 *
	 * @param connection Connection with authentication configuration
	 * @return An authentication command string
	 */
	public static String buildAuthCommand(Connection2 connection) {
		// SHA1 and SHA256 share the SCRAM script, and any mechanism not listed here falls to it as
		// well.
		switch (connection.getAuthMechanism()) {
			case SHA1:
			case SHA256:
				return buildScramCommand(connection);
			case LDAP:
				return buildPlainCommand(connection);
			case KERBEROS:
				return buildGssapiCommand(connection);
			case X509:
				return buildX509Command(connection);
			case MONGODB_AWS:
				return buildAwsCommand(connection);
			case OIDC:
				// OIDC uses a specific auth mechanism
				return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-OIDC\"});");
			default:
				// Default to SCRAM
				return buildScramCommand(connection);
		}
	}

	/**
	 * Example: user alice and password secret give db.auth("alice", "secret"); when escaping
	 * leaves those characters unchanged.
	 */
	private static String buildScramCommand(Connection2 connection) {
		return String.format("db.auth(\"%s\", \"%s\");",
				     ShellException.StringEscaper.escape(connection.getUsername()),
				     ShellException.StringEscaper.escape(connection.getPassword().asString()));
	}

	private static String buildPlainCommand(Connection2 connection) {
		// Authenticates against the $external database with the PLAIN mechanism; this is the
		// script chosen for the LDAP case.
		return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\"});",
				     ShellException.StringEscaper.escape(connection.getUsername()),
				     ShellException.StringEscaper.escape(connection.getPassword().asString()));
	}

	private static String buildGssapiCommand(Connection2 connection) {
		// GSSAPI (Kerberos) authentication
		List<String> params = new ArrayList<>(4);
		params.add("mechanism: \"GSSAPI\"");
		params.add(String.format("user: \"%s\"",
					 ShellException.StringEscaper.escape(connection.getUsername())));

		// The password arrives as a char array, and an empty or null array adds no pwd entry at
		// all. An empty pwd string is never sent.
		connection.getPassword().withChars(password -> {
			// Only add a password when one is set
			if (password != null && password.length > 0) {
				params.add(String.format("pwd: \"%s\"",
							 ShellException.StringEscaper.escape(new String(password))));
			}
			});
		params.add(String.format("serviceName: \"%s\"",
				     ShellException.StringEscaper.escape(connection.getServiceName())));
		// Example: user bob, no password and service name mongodb give
		// db.getSiblingDB("$external").auth({mechanism: "GSSAPI", user: "bob", serviceName:
		// "mongodb"}).
		return String.format("db.getSiblingDB(\"$external\").auth({%s})",
				     String.join(", ", params));
	}

	private static String buildX509Command(Connection2 connection) {
		// X.509 certificate authentication
		if (connection.getUsername().isEmpty()) {
			return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
		}
		else {
			return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
					     ShellException.StringEscaper.escape(connection.getUsername()));
		}
	}

	/**
	 * Unlike PLAIN, GSSAPI and X.509, this calls db.auth on the current database rather than on
	 * $external.
	 */
	private static String buildAwsCommand(Connection2 connection) {
		// AWS IAM authentication
		return String.format("db.auth({mechanism: \"MONGODB-AWS\", user: \"%s\", pwd: \"%s\"});",
				     ShellException.StringEscaper.escape(connection.getUsername()),
				     ShellException.StringEscaper.escape(connection.getPassword().asString()));
	}

	/**
	 * Formats an authentication error message to be user-friendly.
	 *
	 * @param connection The connection whose authentication failed
	 * @param originalError The original error message from MongoDB
	 * @return A user-friendly error message
	 */
	public static String formatAuthError(Connection2 connection, String originalError) {
		StringBuilder builder = new StringBuilder("Authentication Failed.\n\n");
		boolean deprecatedAuth = false;
		boolean kerberos = false;

		// KERBEROS has no break, so it falls into the LDAP case and sets both flags. LDAP sets
		// only deprecatedAuth, and every other mechanism sets neither.
		switch (connection.getAuthMechanism()) {
			case KERBEROS:
				kerberos = true;
			case LDAP:
				deprecatedAuth = true;
				break;
			default:
				break;
		}

		// For Kerberos and LDAP only, any one of these four fragments in the error text counts as
		// the shell rejecting the mechanism. For other mechanisms the result is always false.
		boolean authFailedWithDeprecated = deprecatedAuth
			? originalError.contains("Missing expected field \"mechanism\"")
			|| originalError.contains("Unsupported mechanism")
			|| originalError.contains("mechanism GSSAPI is not supported")
			|| originalError.contains("mechanism support not")
			: false;

		// The branches are checked in order. An unsupported-mechanism error wins, then a
		// missing-password error, then the Kerberos hint, else the raw error. Example: Kerberos
		// with "Unsupported mechanism" yields only the Enterprise shell advice, without the
		// original text.
		if (deprecatedAuth && authFailedWithDeprecated) {
			builder.append(
				"KERBEROS and LDAP authentication methods are not supported by the currently configured MongoDB Shell.\n\n"+
				"Please configure "+BundleInfo.getAppName()+" to use the Enterprise shell:\n\n"+
				"You can download it at:\n"+
				"https://www.mongodb.com/download-center/enterprise");
		}
		else if (!connection.hasPassword() && originalError.contains("Missing expected field \"pwd\"")) {
			// Reached for any mechanism when the connection has no password and the error names
			// the missing pwd field.
			builder.append("Password is explicitly required for an IntelliShell connection with the given authentication method "+
				       " and configuration.");
		}
		else if (kerberos) {
			// Example: connection user alice while the OS user.name property is bob gives
			// "...authenticate as 'alice' but are logged in as 'bob'". Here %n emits the platform
			// line separator, while the header uses \n.
			builder.append(String.format("%s%n%n"+
						     "You are attempting to authenticate as '%s' but are logged in as '%s'.%n"+
						     "This mode is not supported in some configurations.%n%n"+
						     "You may need to explicitly obtain the Kerberos ticket for '%s'.%n"+
						     "Kerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.",
						     originalError, connection.getUsername(), System.getProperty("user.name"), connection.getUsername()));
		}
		else {
			// Appended after the "Authentication Failed." header and a blank line.
			builder.append(originalError);
		}

		return builder.toString();
	}
}
