package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

/**
 * The program's temporary folder for this run, in the system's temporary folder.
 */
public final class TempFiles {

	/**
	 * This stays null after a failed attempt, so the next call tries again.
	 */
	private static Path tempFile;

	private TempFiles() {
	}

	/** The folder, made on first use; null when it cannot be made. */
	public static synchronized Path getTempFile() {
		// The method is synchronized so that two first calls cannot make two folders.
		if (tempFile == null) {
			try {
				tempFile = Files.createTempDirectory("mongo-desktop-");
			} catch (IOException e) {
				Logger.warn(e, "No temporary folder could be made");
			}
		}
		return tempFile;
	}
}
