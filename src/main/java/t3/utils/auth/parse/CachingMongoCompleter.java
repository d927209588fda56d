/*
 * Answers completion queries for a live Mongo shell by running JavaScript expressions through it
 * and parsing the printed JSON. It caches database names, collection names per database
 * expression, and sample documents per collection expression. Each cached lookup reads the shell
 * status before taking the lock, then calls resetOnStatusChange, which empties all three caches
 * and the parse-failure flag when the status differs from the last one seen. After a names parse
 * fails, parseFailed stops further shell queries until the status changes. Names become
 * SqlTypeHolder items whose resolved and styled forms are computed from the shell's connection
 * only when asked for.
 */
package t3.utils.auth.parse;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.SqlTypeHolder;
import t3.utils.connman.Connection;
import t3.utils.connman.server.ServerInfo;
import t3.utils.connman.server.TabFolder;
import t3.utils.json.JsonParseException2;
import t3.utils.json.DocumentConverter;
import t3.utils.shell.auth.ScopeSelectorDialog;
import t3.utils.shell.auth.ShellStatus;
import t3.utils.shell.auth.TojsonAppController;

public class CachingMongoCompleter extends TabItem {
	private final t3.utils.bson.Content parser = new t3.utils.bson.Content();
	/**
	 * Used both as the limit(...) of the sample queries and as the initial capacity of the parsed
	 * document list.
	 */
	private final int maxResults = 10;
	private final t3.utils.shell.auth.MongoAppController shell;
	/**
	 * Guards the caches, shellStatus and parseFailed. It is reentrant because parseSamples locks
	 * it again while getSampleDocuments already holds it.
	 */
	private final Lock lock = new ReentrantLock();
	private final List databaseNames = new ArrayList<>();
	/**
	 * Keyed by the database expression text, so "db" and a getSiblingDB(...) expression for the
	 * same database are cached as separate entries.
	 */
	private final Map collectionNames = new HashMap();
	/**
	 * Keyed by collection expression. An empty root stored here after a timeout keeps that
	 * collection from being queried again.
	 */
	private final Map sampleDocuments = new HashMap();
	/**
	 * The most recently merged sample, whichever collection it came from; getDocuments returns it
	 * as is.
	 */
	private utils.document.DocumentRoot lastDocuments = new utils.document.DocumentRoot();
	private ShellStatus shellStatus;
	/**
	 * Once set, every lookup skips the shell and serves only what is already cached, until a
	 * status change clears it.
	 */
	private boolean parseFailed;

	public CachingMongoCompleter(t3.utils.shell.auth.MongoAppController shell) {
		this.shell = shell;
	}

	@Override
	public ServerInfo getVersionInfo(String databaseExpression) {
		if(StringUtils.isBlank(databaseExpression)) {
			return null;
		}

		final ShellStatus status = shell.getStatus();

		lock.lock();
		// The reset happens under the lock, so no other thread can fill a cache from the old
		// status between the clear and the new status being stored.
		resetOnStatusChange(status);

		ServerInfo version = null;

		try {
			if(!parseFailed) {
				// The version is not cached, so each call runs a new shell command unless
				// parseFailed is set.
				version = TabFolder.parse(shell.execute(databaseExpression + ".version()").getText(), TabFolder.VERSION_FORMAT);
			}
		} finally {
			lock.unlock();
		}

		return version;
	}

	@Override
	public ServerInfo getServerInfo(String databaseExpression) {
		// Always queries the shell's current database "db", whatever expression is passed.
		return getVersionInfo("db");
	}

	protected String getSiblingDb(String databaseName) {
		// Escaping keeps the name inside the JavaScript string literal; for example, a name a"b
		// becomes db.getSiblingDB("a\"b").
		return "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(databaseName) + "\")";
	}

	@Override
	public List getDatabaseNames() {
		final ShellStatus status = shell.getStatus();

		lock.lock();
		resetOnStatusChange(status);

		try {
			// An empty list counts as not loaded yet, so a server reporting no databases is
			// queried again on every call.
			if(!parseFailed && (databaseNames.isEmpty())) {
				ScopeSelectorDialog dbResult = shell.execute("printjson({ names: db._mongo.getDBNames() })");
				if(!dbResult.getStatus().isSuccess()) {
					// A failed command caches nothing, so the next call retries; the shared list
					// field itself is returned.
					return databaseNames;
				}
				String databaseNamesOutput = dbResult.getText();

				try {
					// The names are wrapped as { names: [...] } so that the output parses as a
					// single document.
					List databaseNamesResult = toCompletions(DocumentConverter.toDocument(parser.parse(databaseNamesOutput, false)).getList("names", String.class), "database-name");

					databaseNames.addAll(databaseNamesResult);
				} catch(JsonParseException2 e) {
					parseFailed = true;
					Logger.error(e, "Error while parsing database names.");
				}
			}
		} finally {
			lock.unlock();
		}

		return databaseNames;
	}

	@Override
	public List getCollectionNamesByDatabase(String databaseName) {
		return getCollectionNames2(getSiblingDb(databaseName));
	}

	@Override
	public List getCollectionNames2(String databaseExpression) {
		if(StringUtils.isBlank(databaseExpression)) {
			return null;
		}

		final ShellStatus status = shell.getStatus();

		lock.lock();
		resetOnStatusChange(status);
		try {
			if(!parseFailed && !collectionNames.containsKey(databaseExpression)) {
				ScopeSelectorDialog collectionNamesResult = shell.execute("printjson({ names: " + databaseExpression + ".getCollectionNames() })");

				if(!collectionNamesResult.getStatus().isSuccess()) {
					// Returns null when nothing was cached for this expression before.
					return (List) collectionNames.get(databaseExpression);
				}

				String collectionNamesOutput = collectionNamesResult.getText();

				try {
					final Document result = DocumentConverter.toDocument(parser.parse(collectionNamesOutput, false));
					final List completions = toCompletions(new ArrayList(result.getList("names", String.class)), "collection-name");

					collectionNames.put(databaseExpression, completions);
				} catch(JsonParseException2 e) {
					parseFailed = true;
					Logger.error(e, "Error while parsing collection names.");
				}
			}

			// Still null here if the parse failed.
			return (List) collectionNames.get(databaseExpression);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The ref string selects the resolver; any other ref gives null. Collection names are resolved
	 * against the database of the last seen shell status, not the expression they were listed for.
	 */
	private String resolveName(String name, String ref) {
		final String resolved;

		switch(ref) {
			case "database-name":
				resolved = Connection.resolveDatabaseName(shell.getConnection(), name);
				break;
			case "collection-name":
				resolved = Connection.resolveCollectionName(shell.getConnection(), shellStatus.getDatabaseName(), name);
				break;
			default:
				resolved = null;
				break;
		}

		return resolved;
	}

	/**
	 * Chooses the styled form by ref in the same way as resolveName; an unknown ref yields null.
	 */
	private StyledString resolveStyledName(String name, String ref) {
		final StyledString styled;

		switch(ref) {
			case "database-name":
				styled = Connection.styleDatabaseName(shell.getConnection(), name);
				break;
			case "collection-name":
				styled = Connection.styleCollectionName(shell.getConnection(), shellStatus.getDatabaseName(), name);
				break;
			default:
				styled = null;
				break;
		}

		return styled;
	}

	@Override
	public utils.document.DocumentRoot getCollectionSample(String databaseName, String collectionName) {
		return getCollectionExpressionSample(getSiblingDb(databaseName), collectionName);
	}

	@Override
	public utils.document.DocumentRoot getCollectionExpressionSample(String databaseExpression, String collectionName) {
		if(StringUtils.isBlank(collectionName)) {
			return new utils.document.DocumentRoot();
		}

		return getSampleDocuments(databaseExpression + ".getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collectionName) + "\")");
	}

	@Override
	public utils.document.DocumentRoot getSampleDocuments(String collectionExpression) {
		if(StringUtils.isBlank(collectionExpression)) {
			return new utils.document.DocumentRoot();
		}

		final ShellStatus status = shell.getStatus();

		lock.lock();
		resetOnStatusChange(status);

		try {
			if(!parseFailed && !sampleDocuments.containsKey(collectionExpression)) {
				// Both printers write each document on its own line, which parseSamples relies on
				// when it splits the output.
				String printer = (shell instanceof TojsonAppController) ? "function(f) { print(tojson(f, '', true)); }" : "function(f) { print(EJSON.stringify(f, null, '')); }";

				// Asks for the newest maxResults documents by _id through the _id index hint,
				// capped at 3000 ms.
				ScopeSelectorDialog sampleResult = shell.execute(collectionExpression + ".find().hint({_id : 1}).sort({_id: -1}).limit(" + maxResults + ").maxTimeMS(" + 3000 + ").forEach(" + printer + ")");

				// On failure, the error text decides the next step: a rejected hint triggers an
				// unhinted retry, and a timeout caches an empty result.
				if(!parseSamples(collectionExpression, sampleResult)) {
					if(sampleResult.getText().contains("hint provided does not correspond to an existing index")) {
						// retry without the _id hint
						sampleResult = shell.execute(collectionExpression + ".find().limit(" + maxResults + ").maxTimeMS(" + 3000 + ").forEach(" + printer + ")");

						if(!parseSamples(collectionExpression, sampleResult)) {
							if(sampleResult.getText().contains("operation exceeded time limit")) {
								// A second timeout also caches an empty root; any other failure
								// stores nothing, so the next call tries again.
								sampleDocuments.put(collectionExpression, new utils.document.DocumentRoot());
							}
						}
					} else if(sampleResult.getText().contains("operation exceeded time limit")) {
						sampleDocuments.put(collectionExpression, new utils.document.DocumentRoot());
					}
				}
			}

			// Returns the root cached for this collection expression, or an empty root if none.
			final utils.document.DocumentRoot samples = (utils.document.DocumentRoot) sampleDocuments.get(collectionExpression);
			return samples != null ? samples : new utils.document.DocumentRoot();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The first call finds shellStatus null and only records the status; later calls compare
	 * statuses with equals.
	 */
	private void resetOnStatusChange(final ShellStatus status) {
		if(shellStatus != null && !shellStatus.equals(status)) {
			databaseNames.clear();
			collectionNames.clear();
			sampleDocuments.clear();
			parseFailed = false;

			Logger.debug("Shell status changed from previous status '" + shellStatus + "' to current status '" + status + "'. Caches have been cleared.");
		}

		shellStatus = status;
	}

	/**
	 * Splits the output on newlines and parses each trimmed non-blank line, stopping at the first
	 * line that fails but keeping the lines already parsed. For example, three good lines followed
	 * by an error message give three documents. Returns false when the command failed or no line
	 * parsed, so the caller can inspect the text.
	 */
	private boolean parseSamples(final String collectionExpression, final ScopeSelectorDialog sampleResult) {
		if(sampleResult.getStatus().isSuccess()) {
			List documents = new ArrayList<>(maxResults);
			String[] outputLines = Strings.nullToEmpty(sampleResult.getText()).split("\\n");

			for(String l : outputLines) {
				l = l.trim();

				if(!l.isEmpty()) {
					try {
						documents.add(DocumentConverter.toDocument(parser.parse(l, false)));
					} catch(Exception ex) {
						Logger.debug(ex, "Couldn't parse line '" + l + "'.");
						break;
					}
				}
			}

			if(documents.isEmpty()) {
				Logger.debug("Couldn't parse any lines, ignoring. Text was:\n" + sampleResult.getText());

				return false;
			}

			// Merges the parsed documents into one root using getOptions(), then stores it both as
			// lastDocuments and in the cache.
			lastDocuments = mergeDocuments(documents, getOptions());

			lock.lock();
			try {
				sampleDocuments.put(collectionExpression, lastDocuments);
			} finally {
				lock.unlock();
			}

			return true;
		}

		return false;
	}

	/**
	 * The suppliers put off name resolution until an item asks for it. Stream.toList returns an
	 * unmodifiable list.
	 */
	private List toCompletions(List names, String typeName) {
		return names.stream().map((name) -> {
			return new SqlTypeHolder((String) name, typeName, () -> this.resolveName((String) name, typeName), () -> this.resolveStyledName((String) name, typeName));
		}).toList();
	}

	@Override
	public utils.document.DocumentRoot getDocuments() {
		return lastDocuments;
	}
}
