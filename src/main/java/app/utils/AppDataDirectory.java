package app.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folder that holds the program's settings and data: {@code .mongo-desktop} in the user's
 * home, or the folder that {@code -Dapp.data.dir} names.
 */
public final class AppDataDirectory {

	public static final String PROPERTY = "app.data.dir";

	private AppDataDirectory() {
	}

	public static Path getDataDirectory() {
		String dir = System.getProperty(PROPERTY);
		// An unset, empty or whitespace-only property falls back to the home folder.
		if (dir == null || dir.isBlank())
			return Paths.get(System.getProperty("user.home"), ".mongo-desktop");
		// A relative value stays relative, so it depends on the working directory.
		return Paths.get(dir);
	}

	/** A file or folder of the given name in the data folder. */
	public static Path resolve(String name) {
		return getDataDirectory().resolve(name);
	}
}
