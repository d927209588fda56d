package app.utils;

import java.util.Locale;

/**
 * The operating system the program runs on, read from the {@code os.name} system property.
 */
public final class OperatingSystem {

	/**
	 * Read once, when the class loads. A missing property gives "", and then every check is false.
	 */
	private static final String NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private OperatingSystem() {
	}

	public static boolean isMac() {
		return NAME.startsWith("mac") || NAME.contains("darwin");
	}

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return NAME.contains("linux");
	}
}
