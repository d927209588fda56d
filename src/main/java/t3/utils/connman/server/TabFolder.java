package t3.utils.connman.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a shell printed about its server.
 */
public final class TabFolder {
	/** The output of db.version(): the release, such as 7.0.2. */
	public static final String VERSION_FORMAT = "\\d+\\.\\d+(\\.\\d+)?\\S*";

	private TabFolder() {
	}

	/** The server of the first text part in the format; null when there is none. */
	public static ServerInfo parse(String text, String format) {
		// Null text is read as empty, which gives null.
		Matcher m = Pattern.compile(format).matcher(text == null ? "" : text);
		// The whole match is both the version and, after "MongoDB ", the display name: "7.0.2"
		// gives "MongoDB 7.0.2".
		return m.find() ? new ServerInfo("MongoDB " + m.group(), m.group()) : null;
	}
}
