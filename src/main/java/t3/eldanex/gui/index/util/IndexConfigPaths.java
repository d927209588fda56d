package t3.eldanex.gui.index.util;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Where the index manager keeps a collection's files below its folder: one folder per server,
 * database and collection, their names made safe for the file system.
 */
public final class IndexConfigPaths {

	private IndexConfigPaths() {
	}

	/** Both names are needed to name a collection. */
	public static boolean isValid(String database, String collection) {
		return StringUtils.isNotBlank(database) && StringUtils.isNotBlank(collection);
	}

	/** The relative path of the server's, database's and collection's folder, then the given parts. */
	public static Path buildPath(String server, String database, String collection, String... more) {
		// Null or empty names become "_", so the path always has these three levels.
		Path path = Paths.get(safe(server), safe(database), safe(collection));
		for (String part : more) {
			// The extra parts are resolved as given, without safe.
			path = path.resolve(part);
		}
		return path;
	}

	private static String safe(String name) {
		// Null reads as empty. The characters \ / : * ? " < > | become "_", so "a/b:c" gives
		// "a_b_c".
		String text = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
		// "." and ".." would step out of the folder
		return text.isEmpty() || text.matches("\\.+") ? "_" + text : text;
	}
}
