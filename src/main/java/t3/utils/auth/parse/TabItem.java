package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import app.utils.SqlTypeHolder;
import t3.utils.connman.server.ServerInfo;
import t3.utils.connman.version.ServerVersion;
import t3.utils.json.DocumentConverter;
import utils.document.ArrayOptions;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.MapNode;

/**
 * A schema source for completion: the names of databases and collections (SqlTypeHolder lists)
 * and sample documents of collections, given by name or by script expression (such as "db" or
 * db.getSiblingDB("x")). Field lists are maps from the dotted parent path ("" for the top level) to
 * the field names.
 */
public abstract class TabItem {
	/**
	 * False until setLoadOnDemand(true); until then the field lookups return null.
	 */
	private boolean loadOnDemand;

	public abstract List getDatabaseNames();

	public abstract ServerInfo getVersionInfo(String databaseExpression);

	public abstract ServerInfo getServerInfo(String databaseExpression);

	public abstract List getCollectionNames2(String databaseExpression);

	public abstract List getCollectionNamesByDatabase(String databaseName);

	public abstract DocumentRoot getSampleDocuments(String collectionExpression);

	public abstract DocumentRoot getCollectionSample(String databaseName, String collectionName);

	public abstract DocumentRoot getCollectionExpressionSample(String databaseExpression, String collectionName);

	/** The documents of the latest sample. */
	public abstract DocumentRoot getDocuments();

	public List getDatabases() {
		return getDatabaseNames();
	}

	/** The collections of the database that the script variable holds. */
	public List getCollections(String variableName) {
		// The variable name is passed on as a database expression.
		return getCollectionNames2(variableName);
	}

	public List getCollectionsOfDatabase(String databaseName) {
		return getCollectionNamesByDatabase(databaseName);
	}

	/** Whether field lookups may load samples; without it they find no fields. */
	public void setLoadOnDemand(boolean loadOnDemand) {
		this.loadOnDemand = loadOnDemand;
	}

	/** Sample fields of the collection that the script variable holds. */
	public DocumentRoot getFieldsForVariable(String variableName) {
		// Null, not an empty root, means no sample was loaded; toFieldMap keeps that null.
		return loadOnDemand ? getSampleDocuments(variableName) : null;
	}

	public DocumentRoot getFieldsForVariableCollection(String databaseVariable, String collectionName) {
		return loadOnDemand ? getCollectionExpressionSample(databaseVariable, collectionName) : null;
	}

	public DocumentRoot getFieldsForDatabaseCollection(String databaseName, String collectionName) {
		return loadOnDemand ? getCollectionSample(databaseName, collectionName) : null;
	}

	/** The server version of the database expression; null when it is not known. */
	public ServerVersion getServerVersion(String databaseExpression) {
		ServerInfo info = getServerInfo(databaseExpression);
		// A null info gives no parts and so null. A version with no dot, such as "4", also gives
		// null.
		String[] parts = info == null ? new String[0] : info.getVersion().split("\\.");
		if (parts.length < 2) {
			return null;
		}
		try {
			// The minor part loses everything from its first non-digit, e.g. "6.0-rc1" gives 6 and
			// 0. A non-numeric part, or a minor that becomes empty, throws and gives null.
			return ServerVersion.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1].replaceAll("\\D.*", "")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** How sample documents are merged: with subdocuments, their fields are merged too. */
	protected ArrayOptions getOptions() {
		return ArrayOptions.newInstance();
	}

	/** One document holding every field of the documents, the first value of each kept. */
	protected static DocumentRoot mergeDocuments(List documents, ArrayOptions options) {
		DocumentRoot root = new DocumentRoot();
		// Order matters: the first document holding a field fixes its value.
		for (Object document : documents) {
			// Each element must be a Map, such as an org.bson.Document, or a ClassCastException is
			// thrown.
			merge(root, (Map) document, options.isIncludeSubs());
		}
		return root;
	}

	private static void merge(ContainerNode target, Map<?, ?> document, boolean subs) {
		for (Map.Entry<?, ?> e : document.entrySet()) {
			String name = String.valueOf(e.getKey());
			DocumentNode existing = target.findField(name);
			if (existing == null) {
				DocumentConverter.addValue(target, name, e.getValue());
			} else if (subs && existing instanceof ContainerNode && e.getValue() instanceof Map) {
				merge((ContainerNode) existing, (Map) e.getValue(), true);
			}
		}
	}

	/** The field names of the document by dotted parent path; arrays' object elements count as the array's fields. */
	public static Map flatten(DocumentRoot root) {
		// Always a map, empty for a null root.
		Map<String, List<SqlTypeHolder>> fields = new HashMap<>();
		if (root != null) {
			collect(root, "", fields);
		}
		return fields;
	}

	/** The same as {@link #flatten(DocumentRoot)}; null for no sample. */
	public static Map toFieldMap(DocumentRoot root) {
		return root == null ? null : flatten(root);
	}

	private static void collect(DocumentNode node, String path, Map<String, List<SqlTypeHolder>> fields) {
		for (Object child : node.getChildren()) {
			DocumentNode field = (DocumentNode) child;
			// A MapNode adds no path level: its children's own fields go under the same path.
			if (node instanceof MapNode) {
				collect(field, path, fields);
				continue;
			}
			// The children of a node that is neither MapNode nor ContainerNode are not listed.
			if (!(node instanceof ContainerNode)) {
				continue;
			}
			// The keys are "" for the top level, then dotted paths: {a:{b:1}} gives "" to [a] and
			// "a" to [b].
			List<SqlTypeHolder> list = fields.computeIfAbsent(path, k -> new ArrayList<>());
			SqlTypeHolder holder = new SqlTypeHolder(field.getName(), "field-key");
			// contains uses SqlTypeHolder.equals; a key seen twice under one path is dropped only
			// if that equals compares values.
			if (!list.contains(holder)) {
				list.add(holder);
			}
			collect(field, path.isEmpty() ? field.getName() : path + "." + field.getName(), fields);
		}
	}

}
