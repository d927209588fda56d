/*
 * Holds an index's settings as plain fields, turns them into the driver's IndexOptions for
 * creating the index or into a listIndexes-style document, and builds a new instance back from
 * such a document. Unset options are null, or false for unique and sparse, and both writers skip
 * them. A text version of zero or less also counts as unset. The weights list stays the same
 * object for the instance's whole life, so setWeights refills it in place and a viewer bound to
 * getWeights keeps showing the current rows.
 */
package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import com.mongodb.client.model.IndexOptions;

import utils.document.DocumentNode;
import utils.document.FieldType;

/**
 * An index as the index editor edits it: name, keys and options, the geospatial ones from
 * {@link Content} and the text ones (version, default language, language override and field
 * weights). It is read from and written as the server's index description.
 */
public class IndexDefinition extends Content {

	private String name;
	/**
	 * Starts empty, so toSpec writes an empty "key" document rather than null unless setKeys is
	 * given null.
	 */
	private Document keys = new Document();
	private boolean unique;
	private boolean sparse;
	/**
	 * Null means no expiry is set; the number is in seconds.
	 */
	private Long expireAfterSeconds;
	private Integer textIndexVersion;
	private String defaultLanguage;
	private String languageOverride;
	/** Rows of field name and weight; the list is kept so that a viewer showing it stays current. */
	private final List<DocumentNode> weights = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Document getKeys() {
		return keys;
	}

	public void setKeys(Document keys) {
		this.keys = keys;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isSparse() {
		return sparse;
	}

	public void setSparse(boolean sparse) {
		this.sparse = sparse;
	}

	public Long getExpireAfterSeconds() {
		return expireAfterSeconds;
	}

	public void setExpireAfterSeconds(Long expireAfterSeconds) {
		this.expireAfterSeconds = expireAfterSeconds;
	}

	public Integer getTextIndexVersion() {
		return textIndexVersion;
	}

	public void setTextIndexVersion(Integer textIndexVersion) {
		this.textIndexVersion = textIndexVersion;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public String getLanguageOverride() {
		return languageOverride;
	}

	public void setLanguageOverride(String languageOverride) {
		this.languageOverride = languageOverride;
	}

	public List<DocumentNode> getWeights() {
		return weights;
	}

	public void setWeights(List<DocumentNode> fields) {
		// The copy is taken first so that setWeights(getWeights()) still works; clearing the
		// shared list before reading it would leave it empty.
		List<DocumentNode> copy = new ArrayList<>(fields);
		weights.clear();
		weights.addAll(copy);
	}

	/**
	 * The options the index is created with; options left unset are not passed. The driver has no
	 * geoHaystack bucket size any more, so that one is not passed either.
	 */
	public IndexOptions toIndexOptions() {
		// Unique and sparse are passed even when false; every other option is passed only when
		// set.
		IndexOptions options = new IndexOptions().unique(unique).sparse(sparse);
		if (StringUtils.isNotBlank(name)) {
			options.name(name);
		}
		if (expireAfterSeconds != null) {
			options.expireAfter(expireAfterSeconds, TimeUnit.SECONDS);
		}
		if (getLowerBound() != null) {
			options.min(getLowerBound());
		}
		if (getUpperBound() != null) {
			options.max(getUpperBound());
		}
		if (getBitPrecision() != null) {
			options.bits(getBitPrecision());
		}
		if (getSphereVersion() != null) {
			options.sphereVersion(getSphereVersion());
		}
		if (textIndexVersion != null && textIndexVersion > 0) {
			options.textVersion(textIndexVersion);
		}
		// Only null is skipped here, so a blank language is passed as it is, unlike the name and
		// the override.
		if (defaultLanguage != null) {
			options.defaultLanguage(defaultLanguage);
		}
		if (StringUtils.isNotBlank(languageOverride)) {
			options.languageOverride(languageOverride);
		}
		if (!weights.isEmpty()) {
			Document fieldWeights = new Document();
			// Rows are added in list order, and two rows with the same field name keep the later
			// weight: (title, 10) then (title, 5) gives {title: 5}.
			weights.forEach(node -> fieldWeights.append(node.getName(), node.getValue()));
			options.weights(fieldWeights);
		}
		return options;
	}

	/** The index as the server describes it (listIndexes): "key", "name" and the options set. */
	public Document toSpec() {
		Document spec = new Document("key", keys);
		// The name is trimmed here, so " idx " is written as "idx" and a blank one is left out.
		putIf(spec, "name", StringUtils.trimToNull(name));
		// False flags are left out rather than written as false.
		if (unique) {
			spec.put("unique", true);
		}
		if (sparse) {
			spec.put("sparse", true);
		}
		putIf(spec, "expireAfterSeconds", expireAfterSeconds);
		putIf(spec, "min", getLowerBound());
		putIf(spec, "max", getUpperBound());
		putIf(spec, "bits", getBitPrecision());
		putIf(spec, "2dsphereIndexVersion", getSphereVersion());
		putIf(spec, "bucketSize", getBucketSize());
		putIf(spec, "textIndexVersion", textIndexVersion != null && textIndexVersion > 0 ? textIndexVersion : null);
		putIf(spec, "default_language", defaultLanguage);
		putIf(spec, "language_override", StringUtils.trimToNull(languageOverride));
		if (!weights.isEmpty()) {
			Document fieldWeights = new Document();
			weights.forEach(node -> fieldWeights.append(node.getName(), node.getValue()));
			spec.put("weights", fieldWeights);
		}
		return spec;
	}

	/** Reads an index description (as listIndexes gives it, or {@link #toSpec()} wrote it). */
	public static IndexDefinition fromSpec(Document spec) {
		IndexDefinition definition = new IndexDefinition();
		definition.name = spec.getString("name");
		Object key = spec.get("key");
		// Copies the key document, so editing the definition's keys leaves the given spec
		// unchanged; a missing key, or one that is not a document, gives an empty one.
		definition.keys = key instanceof Document ? new Document((Document) key) : new Document();
		// Only a Boolean true counts: a missing flag, or one stored as the number 1, reads as
		// false.
		definition.unique = Boolean.TRUE.equals(spec.get("unique"));
		definition.sparse = Boolean.TRUE.equals(spec.get("sparse"));
		// Any numeric type is accepted: 3600.0 becomes 3600L, and a value that is not a number
		// throws ClassCastException.
		Number ttl = (Number) spec.get("expireAfterSeconds");
		definition.expireAfterSeconds = ttl == null ? null : ttl.longValue();
		definition.setLowerBound(asDouble(spec.get("min")));
		definition.setUpperBound(asDouble(spec.get("max")));
		// Values that are not numbers read as null; doubles are cut to int, so 26.0 gives 26.
		definition.setBitPrecision(asInteger(spec.get("bits")));
		definition.setSphereVersion(asInteger(spec.get("2dsphereIndexVersion")));
		definition.setBucketSize(asDouble(spec.get("bucketSize")));
		definition.textIndexVersion = asInteger(spec.get("textIndexVersion"));
		definition.defaultLanguage = spec.getString("default_language");
		definition.languageOverride = spec.getString("language_override");
		Object fieldWeights = spec.get("weights");
		// Each weight becomes an int field node in document order, so 2.5 reads as 2; a weight
		// that is not a number throws ClassCastException.
		if (fieldWeights instanceof Document) {
			((Document) fieldWeights).forEach((field, weight) -> definition.weights
					.add(new DocumentNode(field, FieldType.NUMBER_INT, ((Number) weight).intValue())));
		}
		return definition;
	}

	/**
	 * Writes the key only for a non-null value, which keeps absent options out of the spec.
	 */
	private static void putIf(Document spec, String key, Object value) {
		if (value != null) {
			spec.put(key, value);
		}
	}

	private static Double asDouble(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : null;
	}

	private static Integer asInteger(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : null;
	}
}
