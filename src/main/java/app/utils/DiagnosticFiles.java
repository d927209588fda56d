package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

/**
 * Where diagnostic files are written: the "diagnostics" folder of the data folder.
 */
public final class DiagnosticFiles {
	private DiagnosticFiles() {
	}

	/** The path of a diagnostic file of the name; null when its folder can't be made. */
	public static Path resolvePath(String name) {
		Path folder = AppDataDirectory.resolve("diagnostics");
		try {
			// Also makes missing parent folders, and does nothing when the folder exists.
			Files.createDirectories(folder);
			return folder.resolve(name);
		} catch (IOException e) {
			Logger.warn(e, "Can't create the diagnostics folder " + folder);
			// Callers must handle null; the cause is already logged here.
			return null;
		}
	}
}
