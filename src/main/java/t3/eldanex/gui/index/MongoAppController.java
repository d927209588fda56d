/*
 * Stores and retrieves a saved index configuration for one server, database and collection as a
 * file under an "indexManager" folder of the application data directory. The file is a zip archive
 * holding one entry, "3t.indexManager", whose content is the XStream XML of IndexInfo.toMap().
 * load, save and delete each first require a connection and names accepted by
 * IndexConfigPaths.isValid, and then work on the path from resolveFile. getInstance creates one
 * shared instance lazily.
 */
package t3.eldanex.gui.index;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.util.IndexConfigPaths;
import app.utils.AppDataDirectory;
import app.utils.XmlSerializers;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;

public class MongoAppController {

	private static MongoAppController instance;

	/**
	 * Computed once per instance from the data directory; every resolved path is relative to it.
	 */
	private final Path indexManagerPath = Paths.get(AppDataDirectory.getDataDirectory().toString(), "indexManager");

	private MongoAppController() {
	}

	public static MongoAppController getInstance() {

		// Created on the first call and reused afterwards.
		if (null == instance) {
			instance = new MongoAppController();
		}
		return instance;
	}

	public Path getBasePath() {
		return indexManagerPath;
	}

	/**
	 * Returns null when the connection is missing, the names are rejected, the file does not exist
	 * or it cannot be read, so callers must handle null.
	 */
	public IndexInfo load(Connection connection, String database, String collection) {
		if (null == connection || !IndexConfigPaths.isValid(database, collection))
			return null;
		// The server name from the connection settings is the first path input, which keeps
		// configurations of different servers apart.
		Path path = resolveFile(connection.getSettings().getServerName(), database, collection);
		if (!Files.exists(path)) {
			Logger.info("Index configuration file does not exists: " + indexManagerPath);
			return null;
		}
		return readConfiguration(path);
	}

	private IndexInfo readConfiguration(Path path) {
		XStream xStream = XmlSerializers.create();
		try (ZipInputStream is = new ZipInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
			ZipEntry entry = is.getNextEntry();
			// Only the first zip entry is read, and it must be named "3t.indexManager"; any other
			// first entry, or an empty archive, is reported as a failure.
			if (entry != null && entry.getName().equals("3t.indexManager")) {
				Map<?, ?> xmlValue = (Map<?, ?>) xStream.fromXML(is);
				return IndexInfo.fromMap(xmlValue);
			}
			// Reached when the first entry is absent or has another name; an IllegalStateException
			// is passed as the cause to the dialog and log.
			reportLoadFailure(new IllegalStateException(), indexManagerPath);
		} catch (Exception e) {
			// Any read or deserialisation error, including content that is not a Map, shows an
			// error dialog and is logged, and the method then returns null.
			reportLoadFailure(e, indexManagerPath);
		}
		return null;
	}

	public void save(final IndexInfo state, Connection cxn, String database, String collection) {
		if (null == cxn || !IndexConfigPaths.isValid(database, collection))
			return;
		try {
			String server = cxn.getSettings().getServerName();
			// Parent folders are created first so that opening the output stream does not fail for
			// a new server, database or collection.
			final Path path = resolveDirectory(server, database, collection);
			if (!Files.exists(path)) {
				Files.createDirectories(path);
			}
			final Path filePath = resolveFile(server, database, collection);
			// Files.newOutputStream with default options truncates and replaces an existing file.
			try (final ZipOutputStream os = new ZipOutputStream(
					new BufferedOutputStream(Files.newOutputStream(filePath)))) {
				final XStream xstream = XmlSerializers.create();
				os.putNextEntry(new ZipEntry("3t.indexManager"));
				xstream.toXML(state.toMap(), os);
			}
		} catch (Exception e) {
			// Save failures are only logged; the caller gets no exception or return value.
			Logger.error("Error while capturing the failed index settings " + e);
		}
	}

	public void delete(Connection connection, String database, String collection) {
		if (null == connection || !IndexConfigPaths.isValid(database, collection))
			return;
		Path path = resolveFile(connection.getSettings().getServerName(), database, collection);
		if (!Files.exists(path)) {
			Logger.info("Index configuration file does not exists: " + indexManagerPath);
			return;
		}
		try {
			// An IOException here is logged and not rethrown.
			Files.delete(path);
		} catch (IOException e) {
			Logger.error(e, "Failed to delete index configuration from the path " + indexManagerPath);
		}
	}

	public Path resolveDirectory(String server, String database, String collection) {
		return indexManagerPath.resolve(IndexConfigPaths.buildPath(server, database, collection));
	}

	public Path resolveFile(String server, String database, String collection) {
		// Uses the same inputs as resolveDirectory with the file name appended, so the file sits
		// inside the directory that save creates.
		return indexManagerPath
				.resolve(IndexConfigPaths.buildPath(server, database, collection, "failedIndexConfiguration.properties"));
	}

	private void reportLoadFailure(Exception e, Path path) {
		MessageBoxes.showError(AppWindow.getShell(), "Failed to load index configuration",
				"Unable to load file '" + path + "'", e);
		Logger.error(e, "Failed to load index configuration from the path " + path + " (unable to load file)");
	}
}
