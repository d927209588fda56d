package app.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

/**
 * Settings files that stay on this machine: maps written as JSON.
 */
public final class LocalSettingsFiles {

	private static final LocalSettingsFiles INSTANCE = new LocalSettingsFiles();

	private LocalSettingsFiles() {
	}

	public static LocalSettingsFiles getInstance() {
		return INSTANCE;
	}

	/** The map in the file, or null when the file is missing or cannot be read. */
	public Map<String, Object> load(Path file) {
		// A missing file and an unreadable one both give null.
		if (!Files.exists(file))
			return null;
		try {
			return Document.parse(Files.readString(file, StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			Logger.warn("Cannot read " + file + ": " + e.getMessage());
			return null;
		}
	}

	/** Writes the map to the file, creating its folder; a failure is logged. */
	public void save(Path file, Map<String, Object> settings) {
		try {
			// The file needs a parent folder. For a bare file name getParent is null.
			Files.createDirectories(file.getParent());
			// Any existing file is overwritten.
			Files.writeString(file, new Document(settings).toJson(JsonWriterSettings.builder().indent(true).build()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.warn("Cannot write " + file + ": " + e.getMessage());
		}
	}
}
