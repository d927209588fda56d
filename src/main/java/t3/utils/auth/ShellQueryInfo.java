/*
 * Holds a parsed find query and its cursor settings. The database and collection come through
 * ShellCommand. The query, fields and sort documents and the skip and limit are fixed at
 * construction. applyOptions copies any of ten recognised keys from an options document into
 * nullable fields. A key that is absent leaves its field as it was, so repeated calls merge. Each
 * option getter wraps its field in a raw Optional that stays empty until the matching key has been
 * applied.
 */
package t3.utils.auth;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import app.utils.ShellOptionException;
import app.utils.JsonFormatter;

public class ShellQueryInfo extends ShellCommand {

	private final Document query;
	private final Document fields;
	private final Document sort;
	private final int skip;
	private final int limit;

	//Special options for moving commands that can be set with cursor methods the shell.
	private Long maxTimeMS;
	private Boolean noCursorTimeout;
	private Boolean allowPartialResults;
	private Integer batchSize;
	private Collation collation;
	private BsonValue hint;
	private Bson max;
	private Bson min;
	private Boolean returnKey;
	private Boolean showRecordId;

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	ShellQueryInfo(String database, String collection, Document query, Document fields, Document sort, int skip, int limit) {
		super(database, collection);

		this.query = query;
		this.fields = fields;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
	}

	public Document getQuery() {
		return this.query;
	}

	public Document getFields() {
		return this.fields;
	}

	public Document getSort() {
		return this.sort;
	}

	public int getSkip() {
		return this.skip;
	}

	public int getLimit() {
		return this.limit;
	}

	/**
	 * Each present key overwrites its field. Document.getDouble and getBoolean cast the stored
	 * value, so maxTimeMS and batchSize must be stored as doubles and the flags as booleans, or a
	 * ClassCastException is thrown.
	 */
	public void applyOptions(Document opts) throws ShellOptionException {
		if (opts.containsKey("maxTimeMS")) {
			// Rounds to the nearest whole millisecond, e.g. 1500.4 becomes 1500 and 2.5 becomes 3.
			maxTimeMS = Math.round(opts.getDouble("maxTimeMS"));
		}

		if (opts.containsKey("noCursorTimeout")) {
			this.noCursorTimeout = opts.getBoolean("noCursorTimeout");
		}

		if (opts.containsKey("allowPartialResults")) {
			this.allowPartialResults = opts.getBoolean("allowPartialResults");
		}

		if (opts.containsKey("batchSize")) {
			// The long from Math.round is narrowed to int, e.g. 99.6 becomes 100.
			this.batchSize = (int)Math.round(opts.getDouble("batchSize"));
		}

		if (opts.containsKey("collation")) {
			// The value must be a nested Document; JsonFormatter converts it into a driver
			// Collation.
			this.collation = JsonFormatter.toCollation((Document)opts.get("collation"));
		}

		if (opts.containsKey("hint")) {
			// readHint reads from the whole options document, not only the hint value. An empty
			// result resets the hint to null even if one was set earlier.
			this.hint = (BsonValue)JsonFormatter.readHint(opts).orElse(null);
		}

		if (opts.containsKey("max")) {
			// max and min must be nested Documents and are kept as Bson.
			this.max = (Document) opts.get("max");
		}

		if (opts.containsKey("min")) {
			this.min = (Document) opts.get("min");
		}

		if (opts.containsKey("returnKey")) {
			this.returnKey = opts.getBoolean("returnKey");
		}

		if (opts.containsKey("showRecordId")) {
			this.showRecordId = opts.getBoolean("showRecordId");
		}

	}

	/**
	 * The Optional is raw, so callers cast its content, here a Long.
	 */
	public Optional getMaxTimeMS() {
		return Optional.ofNullable(maxTimeMS);
	}

	public Optional getNoCursorTimeout() {
		return Optional.ofNullable(this.noCursorTimeout);
	}

	public Optional getAllowPartialResults() {
		return Optional.ofNullable(this.allowPartialResults);
	}

	public Optional getBatchSize() {
		return Optional.ofNullable(this.batchSize);
	}

	public Optional getCollation() {
		return Optional.ofNullable(this.collation);
	}

	public Optional getHint() {
		return Optional.ofNullable(this.hint);
	}

	public Optional getMax() {
		return Optional.ofNullable(this.max);
	}

	public Optional getMin() {
		return Optional.ofNullable(this.min);
	}

	public Optional getReturnKey() {
		return Optional.ofNullable(this.returnKey);
	}

	public Optional getShowRecordId() {
		return Optional.ofNullable(this.showRecordId);
	}

	/**
	 * Lists every field, with options never applied shown as null.
	 */
	public String toString() {
		return "ShellQueryInfo{" +
		       "database='" + getDatabase() + '\'' +
		       ", collection='" + getCollection() + '\'' +
		       ", query=" + query +
		       ", fields=" + fields +
		       ", sort=" + sort +
		       ", skip=" + skip +
		       ", limit=" + limit +
		       ", maxTimeMS=" + maxTimeMS +
		       ", noCursorTimeout=" + noCursorTimeout +
		       ", allowPartialResults=" + allowPartialResults +
		       ", batchSize=" + batchSize +
		       ", collation=" + collation +
		       ", hint=" + hint +
		       ", max=" + max +
		       ", min=" + min +
		       ", returnKey=" + returnKey +
		       ", showRecordId=" + showRecordId +
		       '}';
	}
}
