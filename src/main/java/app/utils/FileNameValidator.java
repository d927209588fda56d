package app.utils;

import java.util.Locale;
import java.util.Set;

/** Checks names of files and folders against what the operating systems reserve. */
public final class FileNameValidator {

	/**
	 * This is fixed when the class loads: on Windows nine characters are refused, on other systems
	 * only '/'.
	 */
	private static final String INVALID_CHARS = OperatingSystem.isWindows() ? "<>:\"/\\|?*" : "/";
	private static final Set<String> RESERVED = Set.of("CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5",
			"COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

	private FileNameValidator() {
	}

	/** The characters a name may not hold on this system. */
	public static String getInvalidChars() {
		return INVALID_CHARS;
	}

	public static boolean containsInvalidChars(String text) {
		for (char c : text.toCharArray()) {
			// Control characters below a space are refused on every system too.
			if (INVALID_CHARS.indexOf(c) >= 0 || c < ' ') {
				return true;
			}
		}
		return false;
	}

	/** Whether the name (without its extension) is one that Windows reserves for devices, e.g. "con.txt". */
	public static boolean isReservedName(String name) {
		// Only the part before the first dot counts, so "nul.tar.gz" is reserved. The check
		// applies on every system.
		String base = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
		// Spaces around the base and letter case are ignored, e.g. " Con " matches.
		return RESERVED.contains(base.trim().toUpperCase(Locale.ROOT));
	}

	/** The name with each invalid character replaced, e.g. "a/b" gives "a_b" with "_". */
	public static String replaceInvalidChars(String name, String replacement) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			sb.append(INVALID_CHARS.indexOf(c) >= 0 || c < ' ' ? replacement : String.valueOf(c));
		}
		return sb.toString();
	}
}
