/*
 * Maps one MongoDB collection onto one SQL table and copies the data there. The constructor reads
 * every document once, counts the kinds of value found at each leaf path and makes one
 * MongoNameMapping per path. Callers may then rename the table, or untick or retype mappings,
 * before apply. The two-argument apply reads the collection a second time, creates the table from
 * the included mappings and inserts rows in batches. The one-argument apply records a message in
 * lastResult instead of throwing.
 */
package t3.utils.sqlexport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import com.mongodb.client.MongoCollection;

import app.veltavio.tosql.ColumnSpecBase;
import app.veltavio.tosql.SqlColumnSpec;
import app.veltavio.tosql.SqlType;
import t3.utils.sqlexport.mongomappings.MongoMappingSource;
import t3.utils.sqlexport.mongomappings.MongoNameMapping;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlTable;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.SqlDatabase;
import t3.veltavio.statement.StatementBuilder;
import utils.document.FieldType;

/**
 * The export of one collection to one SQL table: a column for each field (nested fields flattened
 * as {@code parent_child}, arrays as JSON), typed by the values the documents hold.
 */
public class ExportItem {
    /**
     * Rows sent per executeBatch call: 1,234 documents go out as two batches of 500 and a final
     * one of 234.
     */
    static final int BATCH_SIZE = 500;

    private final MongoCollection<Document> collection;
    private String tableName;
    private final List<MongoNameMapping> mappings = new ArrayList<>();

    public ExportItem(MongoCollection<Document> collection) {
        this.collection = collection;
        this.tableName = collection.getNamespace().getCollectionName();
        // Keyed by dotted path in order of first appearance, so columns follow the order in which
        // fields are first met; each value counts how often each FieldType was seen at that path.
        Map<String, EnumMap<FieldType, Integer>> types = new LinkedHashMap<>();
        for (Document d : collection.find()) {
            collect("", d, types);
        }
        types.forEach((path, counts) -> {
            // The most frequent kind wins: a field holding a string in three documents and an int
            // in one gets the string kind. get() cannot fail, because each map got at least one
            // count through merge.
            FieldType most = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            // Dots become underscores only in the column name. The source keeps the dotted path
            // that valueAt follows later, so address.city is read from the address sub-document
            // into column address_city.
            mappings.add(new MongoNameMapping(new MongoMappingSource(path), path.replace('.', '_'), SqlType.getRecommendedSqlTypeForFieldType(most)));
        });
    }

    private static void collect(String prefix, Document d, Map<String, EnumMap<FieldType, Integer>> types) {
        d.forEach((k, v) -> {
            // A sub-document adds no column of its own but recurses with a longer prefix, so an
            // empty sub-document yields nothing; lists are not Documents and count as one value.
            if (v instanceof Document) {
                collect(prefix + k + ".", (Document) v, types);
            } else if (v != null) {
                types.computeIfAbsent(prefix + k, x -> new EnumMap<>(FieldType.class)).merge(FieldType.of(v), 1, Integer::sum);
            }
        });
    }

    public List<MongoNameMapping> getMappings() {
        return mappings;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public MongoCollection<Document> getCollection() {
        return collection;
    }

    public String getCollectionName() {
        return collection.getNamespace().getCollectionName();
    }

    /** The options this export runs with (its columns); applying them runs it. */
    public ExportItem getExportOptions() {
        return this;
    }

    private String lastResult = "";

    /**
     * Creates the table in the connection's current schema and inserts every document; returns the
     * row count, or -1 when it failed ({@link #getLastResult()} tells why).
     */
    public int apply(SqlConnection connection) {
        try {
            // Passes no schema. The IllegalStateException thrown below for SQL failures is a
            // RuntimeException, so it lands in the catch and becomes -1.
            int n = apply(connection, null);
            lastResult = n + " rows written to table " + tableName;
            return n;
        } catch (RuntimeException e) {
            lastResult = "Export of " + getCollectionName() + " failed: " + e.getMessage();
            return -1;
        }
    }

    public String getLastResult() {
        return lastResult;
    }

    public int apply(SqlConnection connection, String schema) {
        SqlDatabase db = connection.getDatabase();
        StatementBuilder builder = db.createStatementBuilder();
        List<SqlColumnSpec> columns = new ArrayList<>();
        for (MongoNameMapping m : mappings) {
            // Unticked mappings are skipped. Names, type names and each row are all built from
            // this one list in the same order, so values line up with their columns.
            if (m.isIncluded()) {
                columns.add(ColumnSpecBase.of(m.getSource().getName(), m.getName(), m.cell(), connection.getSettings().getDialect()));
            }
        }
        SqlTable table = new SqlTable(schema, tableName);
        List<String> names = columns.stream().map(SqlColumnSpec::getColumnName).toList();
        try {
            // The table is created before any document is read, so an empty collection still
            // yields an empty table and a count of 0.
            db.execute(() -> builder.createTable(table, names, columns.stream().map(SqlColumnSpec::getTypeName).toList()));
            List<List<?>> rows = new ArrayList<>();
            int count = 0;
            // A second full read of the collection: fields that first appeared after the
            // constructor ran have no column and are left out.
            for (Document d : collection.find()) {
                List<Object> row = new ArrayList<>();
                for (SqlColumnSpec c : columns) {
                    row.add(toSql(valueAt(d, c.getFieldPath()), c.getType().getSqlType()));
                }
                rows.add(row);
                // Flushes exactly at BATCH_SIZE and counts only the rows of batches whose
                // executeBatch returned without throwing.
                if (rows.size() == BATCH_SIZE) {
                    db.executeBatch(builder.insert(table, names), rows);
                    count += rows.size();
                    rows.clear();
                }
            }
            if (!rows.isEmpty()) {
                db.executeBatch(builder.insert(table, names), rows);
                count += rows.size();
            }
            return count;
        } catch (SqlExecutionException e) {
            // Rewrapped as an unchecked exception so the one-argument apply can catch it.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static Object valueAt(Document d, String path) {
        // Starts at the document and steps one path part at a time. A missing part, or a
        // non-document value on the way, yields null: a.b on {a: 5} gives null.
        Object v = d;
        for (String part : path.split("\\.")) {
            v = v instanceof Document ? ((Document) v).get(part) : null;
        }
        return v;
    }

    /** The value as the column's kind takes it: documents and arrays as JSON text. */
    static Object toSql(Object v, SqlType type) {
        if (v == null) {
            return null;
        }
        if (type == SqlType.JSON || type == SqlType.TEXT) {
            if (v instanceof Document) {
                return ((Document) v).toJson();
            }
            if (v instanceof List) {
                // The list is wrapped as field a of a Document, serialized, and the wrapper text
                // stripped: [1, 2] gives {"a": [1, 2]} and then [1, 2].
                return new Document("a", v).toJson().replaceFirst("^\\{\\s*\"a\"\\s*:\\s*", "").replaceFirst("\\s*}$", "");
            }
            return v instanceof Date ? ((Date) v).toInstant().toString() : v.toString();
        }
        // For other column kinds, BSON-specific types become plain Java values: an ObjectId
        // becomes its 12 bytes, a Binary its raw data, and both decimal types a double. Anything
        // else passes through unchanged.
        if (v instanceof ObjectId) {
            return ((ObjectId) v).toByteArray();
        }
        if (v instanceof Binary) {
            return ((Binary) v).getData();
        }
        if (v instanceof Decimal128) {
            return ((Decimal128) v).doubleValue();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).doubleValue();
        }
        return v;
    }
}
