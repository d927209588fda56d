package t3.utils.auth;

/**
 * A shell command on a collection: the database and collection it runs on.
 */
public abstract class ShellCommand {

	private final String database;
	private final String collection;

	/**
	 * Both names are set once and fixed for the command's life.
	 */
	protected ShellCommand(String database, String collection) {
		this.database = database;
		this.collection = collection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}
}
