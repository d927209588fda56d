package t3.utils.mongo;

/**
 * Where the shell that IntelliShell runs comes from: bundled with the program, found on the PATH,
 * or a path the user picked.
 */
public enum MongoSource {
	/**
	 * The keys are the stored values; renaming one stops saved settings from resolving.
	 */
	BUNDLED("bundled"), PATH("path"), CUSTOM("custom");

	private final String propertiesKey;

	MongoSource(String propertiesKey) {
		this.propertiesKey = propertiesKey;
	}

	public String getPropertiesKey() {
		return propertiesKey;
	}

	/** The source of the key; null for a missing or unknown one. */
	public static MongoSource fromPropertiesKey(String key) {
		// Compared case-sensitively; a null key matches nothing and gives null.
		for (MongoSource source : values()) {
			if (source.propertiesKey.equals(key)) {
				return source;
			}
		}
		return null;
	}
}
