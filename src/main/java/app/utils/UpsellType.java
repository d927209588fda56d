package app.utils;

/**
 * The occasions on which the program offers a commercial edition, by the title it shows.
 */
public enum UpsellType {
	/**
	 * getName returns this shown title, not the constant's name.
	 */
	WANT_MORE("Want more?");

	private final String name;

	UpsellType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
