package t3.utils.shell.auth;

import t3.utils.connman.Connection;

/**
 * The controller of the legacy mongo shell, which prints documents with tojson rather than EJSON.
 */
public class TojsonAppController extends MongoAppController {
	public TojsonAppController(Connection connection, String databaseName, String executable) {
		// Runs scripts just as the parent does; only the type marks the output as legacy.
		super(connection, databaseName, executable);
	}
}
