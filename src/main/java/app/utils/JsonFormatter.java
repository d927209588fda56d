package app.utils;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;

/**
 * Reads values out of and writes JSON of MongoDB documents.
 */
public final class JsonFormatter {

	private JsonFormatter() {
	}

	/** The document as relaxed extended JSON. */
	public static String toJson(Document document) {
		// A null document gives the JSON literal "null" rather than failing.
		return document == null ? "null" : document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
	}

	/**
	 * The JSON document re-indented by the given number of spaces; text that is not a JSON
	 * document is returned as it is.
	 */
	public static String format(String json, int indent) {
		try {
			// A negative indent counts as zero spaces.
			JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
					.indentCharacters(" ".repeat(Math.max(0, indent))).build();
			// Only a JSON document parses here. An array or a bare value fails, and the input is
			// returned unchanged.
			return BsonDocument.parse(json).toJson(settings);
		} catch (JsonParseException | BSONException | IllegalArgumentException e) {
			return json;
		}
	}

	/**
	 * The value at the path of nested documents if it is of the given type, else the default.
	 */
	public static Object getPathValue(Map document, List path, Class type, Object defaultValue) {
		// With an empty path the document itself is the value.
		Object value = document;
		for (Object key : path) {
			// A path that reaches a value that is not a map, or a missing key, ends with the
			// default.
			if (!(value instanceof Map))
				return defaultValue;
			value = ((Map) value).get(key);
		}
		// A null value is never an instance, so a key present with null also gives the default.
		return type.isInstance(value) ? value : defaultValue;
	}

	/** The {@code hint} option as a BSON value: an index name or an index specification. */
	public static Optional readHint(Map options) {
		Object hint = options.get("hint");
		// A hint of any other kind, or no hint at all, gives an empty result.
		if (hint instanceof String)
			return Optional.of(new BsonString((String) hint));
		if (hint instanceof Document)
			return Optional.of(((Document) hint).toBsonDocument());
		if (hint instanceof BsonDocument || hint instanceof BsonString)
			return Optional.of(hint);
		return Optional.empty();
	}

	/** A driver collation from its document form, e.g. {@code {locale: "en", strength: 2}}. */
	public static Collation toCollation(Document spec) {
		// Only the keys present are set; the others keep the driver's defaults.
		Collation.Builder builder = Collation.builder();
		if (spec.containsKey("locale"))
			builder.locale(spec.getString("locale"));
		if (spec.containsKey("caseLevel"))
			builder.caseLevel(spec.getBoolean("caseLevel"));
		if (spec.containsKey("caseFirst"))
			builder.collationCaseFirst(CollationCaseFirst.fromString(spec.getString("caseFirst")));
		if (spec.containsKey("strength"))
			builder.collationStrength(CollationStrength.fromInt(((Number) spec.get("strength")).intValue()));
		if (spec.containsKey("numericOrdering"))
			builder.numericOrdering(spec.getBoolean("numericOrdering"));
		if (spec.containsKey("alternate"))
			builder.collationAlternate(CollationAlternate.fromString(spec.getString("alternate")));
		if (spec.containsKey("maxVariable"))
			builder.collationMaxVariable(CollationMaxVariable.fromString(spec.getString("maxVariable")));
		if (spec.containsKey("normalization"))
			builder.normalization(spec.getBoolean("normalization"));
		if (spec.containsKey("backwards"))
			builder.backwards(spec.getBoolean("backwards"));
		return builder.build();
	}
}
