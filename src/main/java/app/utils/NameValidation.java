package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.connman.Connection;

/** The rules MongoDB sets for the names of databases and collections. */
public final class NameValidation {

	private NameValidation() {
	}

	/** What is wrong with the database name, nothing when it is fine. */
	public static List<String> validateDatabaseName(String name) {
		List<String> errors = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			errors.add("The database name must not be empty");
		} else {
			// Every character is checked, but one message covers any number of bad characters.
			if (name.chars().anyMatch(c -> "/\\. \"$*<>:|?".indexOf(c) >= 0 || c == 0)) {
				errors.add("The database name must not contain / \\ . space \" $ * < > : | ? or the null character");
			}
			// Length is counted in UTF-16 chars, so 63 is the longest name accepted.
			if (name.length() >= 64) {
				errors.add("The database name must be shorter than 64 characters");
			}
		}
		return errors;
	}

	/** What is wrong with the collection name, nothing when it is fine. */
	public static List<String> validateCollectionName(String name) {
		List<String> errors = new ArrayList<>();
		if (name == null || name.isEmpty()) {
			errors.add("The collection name must not be empty");
		} else {
			// indexOf(0) looks for the character with code 0.
			if (name.indexOf('$') >= 0 || name.indexOf(0) >= 0) {
				errors.add("The collection name must not contain $ or the null character");
			}
			// The check is case-sensitive, so "System.x" passes.
			if (name.startsWith("system.")) {
				errors.add("The collection name must not start with \"system.\"");
			}
		}
		return errors;
	}

	/** Why the server would refuse the collection in that database: a collection or view of that name exists. */
	public static Optional<String> checkCollectionName(Connection connection, String database, String name) {
		// Without a live connection nothing is checked and no problem is reported.
		if (connection == null || !connection.isConnected()) {
			return Optional.empty();
		}
		// Every collection name is fetched from the server on each call.
		List<String> names = connection.getDatabase(database).listCollectionNames().into(new ArrayList<>());
		return names.contains(name) ? Optional.of("A collection or view named " + name + " exists on the server") : Optional.empty();
	}

	/** Why documents cannot be written into that collection: it is a view. */
	public static Optional<String> checkTarget(Connection connection, String database, String name) {
		// An empty database name also skips the check.
		if (connection == null || !connection.isConnected() || database == null || database.isEmpty()) {
			return Optional.empty();
		}
		boolean view = connection.getDatabase(database).listCollections()
				.filter(new org.bson.Document("name", name).append("type", "view")).first() != null;
		return view ? Optional.of(name + " is a view; documents cannot be imported into it") : Optional.empty();
	}
}
