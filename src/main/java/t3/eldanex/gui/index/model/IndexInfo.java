package t3.eldanex.gui.index.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

/**
 * A row of the index manager: an index (or a saved index configuration) with what the tree shows
 * of it. The description is the server's (listIndexes), which rebuilds it.
 */
public class IndexInfo {

	private final Document spec;
	private final String owner;
	private final Number count;
	private final String created;

	/**
	 * @param spec    the index description
	 * @param owner   the host that holds the index
	 * @param count   the index size in bytes
	 * @param created its use: "N since DATE" (operations counted since the date), or a text
	 */
	public IndexInfo(Document spec, String owner, Number count, String created) {
		this.spec = spec;
		this.owner = owner;
		this.count = count;
		this.created = created;
	}

	public Document getSpec() {
		return spec;
	}

	public String getName() {
		String name = spec.getString("name");
		// Empty, not null, when the description has no name.
		return name == null ? "" : name;
	}

	public Document getKeys() {
		Object keys = spec.get("key");
		// A missing key, or one that is not a document, reads as no keys; the empty document is
		// not stored.
		return keys instanceof Document ? (Document) keys : new Document();
	}

	/** "Regular", or the special kind of its keys (text, 2d, 2dsphere, hashed, ...); "unique" added. */
	public String getType() {
		String type = "Regular";
		// The last string direction wins, so {a: 1, b: "text"} gives "text". Numeric directions
		// such as 1 and -1 keep "Regular".
		for (Object direction : getKeys().values()) {
			if (direction instanceof String) {
				type = (String) direction;
			}
		}
		// For example, {loc: "2dsphere"} with unique true gives "2dsphere, unique".
		return Boolean.TRUE.equals(spec.get("unique")) ? type + ", unique" : type;
	}

	public String getOwner() {
		return owner;
	}

	public Number getCount() {
		return count;
	}

	public String getCreated() {
		return created;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		// Stored as JSON text, which fromMap parses back.
		map.put("spec", spec.toJson());
		map.put("owner", owner);
		map.put("count", count);
		map.put("created", created);
		return map;
	}

	public static IndexInfo fromMap(Map<?, ?> map) {
		// Expects a map as toMap writes it, with "spec" a JSON string.
		return new IndexInfo(Document.parse((String) map.get("spec")), (String) map.get("owner"),
				(Number) map.get("count"), (String) map.get("created"));
	}
}
