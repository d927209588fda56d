/*
 * Imports every row of one SQL table into the target collection, each row turned into a document
 * through the column mappings. getIssues lists what keeps the unit from running; run opens the
 * saved SQL connection, selects all rows and hands a lazy iterator of converted documents to
 * ImportEntry.write, with the total given as -1. Per row, NULL cells are left out or kept as null,
 * a value that fails to convert skips the row, aborts the import or drops the field, dotted field
 * names build embedded documents and numbered arrays, and SQUASH closes the gaps in those arrays.
 * toMap and fromMap carry every setting, and copy goes through them.
 */
package t3.utils.export.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.bson.Document;

import app.utils.export.DocumentCopyMode;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.utils.tree.Operation;
import t3.veltavio.RowDocumentConverter;
import t3.veltavio.SqlTable;
import t3.veltavio.ValueConverter;
import t3.veltavio.column.ColumnValue;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ResultCursor;
import t3.veltavio.dialect.SqlDatabase;
import utils.document.ArrayMode;

/**
 * The import of a SQL table into a collection: which columns go into which fields as which types
 * (the column mappings), and what NULL values, values that do not convert, numbered fields and
 * dotted field names become.
 */
public class ImportUnit extends ImportEntry {

    private UUID sourceConnectionId;
    private String sourceSchema;
    private String sourceDatabase;
    private String sourceTable;
    private List<ColumnMapping> columnMappings;
    /**
     * Final, so fromMap fills this instance's fields instead of replacing it.
     */
    private final Options options = new Options();

    public ImportUnit() {
        // A new unit has no source, no target connection, database or collection, and the
        // OVERWRITE_EXISTING mode.
        this(new ImportTarget(null, null, null, DocumentCopyMode.OVERWRITE_EXISTING));
    }

    private ImportUnit(ImportTarget target) {
        super(target);
    }

    /** The options of the conversion of rows into documents. */
    public static class Options {
        /**
         * Defaults: a NULL cell leaves its field out, a row with a value that fails to convert is
         * skipped, array positions stay as given, and dotted names make embedded documents.
         */
        private NullHandling nullHandling = NullHandling.SKIP_FIELD;
        private ErrorHandling errorHandling = ErrorHandling.SKIP_ROW;
        private ArrayMode arrayMode = ArrayMode.EXACT;
        private boolean embeddedDocsEnabled = true;

        public NullHandling getNullHandling() {
            return nullHandling;
        }

        public void setNullHandling(NullHandling nullHandling) {
            this.nullHandling = nullHandling;
        }

        public ErrorHandling getErrorHandling() {
            return errorHandling;
        }

        public void setErrorHandling(ErrorHandling errorHandling) {
            this.errorHandling = errorHandling;
        }

        public ArrayMode getArrayMode() {
            return arrayMode;
        }

        public void setArrayMode(ArrayMode arrayMode) {
            this.arrayMode = arrayMode;
        }

        /** Whether dotted field names (name.first) make embedded documents. */
        public boolean isEmbeddedDocsEnabled() {
            return embeddedDocsEnabled;
        }

        public void setEmbeddedDocsEnabled(boolean embeddedDocsEnabled) {
            this.embeddedDocsEnabled = embeddedDocsEnabled;
        }
    }

    /** What keeps the unit from running. */
    public static final class Issue {
        public final String description;

        Issue(String description) {
            this.description = description;
        }
    }

    /**
     * Takes the connection, database and table and puts the insertion mode into the target; the
     * schema and column mappings are left as they were.
     */
    public void setSource(SourceSpec source) {
        sourceConnectionId = source.connectionId;
        sourceDatabase = source.database;
        sourceTable = source.table;
        target.setCopyMode(source.insertionMode);
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public void setSourceDatabase(String sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    /** The mappings of the columns that are imported; null until the table's columns were read. */
    public List<ColumnMapping> getColumnMappings() {
        return columnMappings;
    }

    public void setColumnMappings(List<ColumnMapping> columnMappings) {
        this.columnMappings = columnMappings;
    }

    public Options getOptions() {
        return options;
    }

    public ImportTarget getTargetSettings() {
        return target;
    }

    public UUID getTargetConnectionId() {
        return target.getConnectionId();
    }

    public String getTargetDatabase() {
        return target.getDatabase();
    }

    public String getTargetCollection() {
        return target.getCollection();
    }

    public DocumentCopyMode getInsertionMode() {
        return target.getCopyMode();
    }

    /** What keeps the unit from running into the given target connection (none when it may run). */
    public List<Issue> getIssues(Connection targetConnection) {
        // Every problem found is collected rather than stopping at the first, so the user sees
        // them all at once.
        List<Issue> issues = new ArrayList<>();
        if (sourceConnectionId == null) {
            issues.add(new Issue("No source SQL connection selected"));
        } else if (ConnectionConfig.find(sourceConnectionId) == null) {
            issues.add(new Issue("The source SQL connection is no longer saved"));
        }
        if (sourceTable == null) {
            issues.add(new Issue("No source table selected"));
        } else if (columnMappings == null || columnMappings.isEmpty()) {
            issues.add(new Issue("No column selected"));
        } else {
            // Field names seen so far, to find duplicates: columns id and code both mapped to
            // "_id" give one issue for the second of them.
            List<String> fields = new ArrayList<>();
            for (ColumnMapping mapping : columnMappings) {
                if (mapping.getField() == null || mapping.getField().isBlank()) {
                    issues.add(new Issue("The column " + mapping.getColumn() + " has no field name"));
                } else if (fields.contains(mapping.getField())) {
                    issues.add(new Issue("Two columns go into the field " + mapping.getField()));
                }
                fields.add(mapping.getField());
            }
        }
        // The target connection passed in is checked, not the target's stored id; a missing
        // database or collection counts as no target.
        if (targetConnection == null || target.getDatabase() == null || target.getCollection() == null) {
            issues.add(new Issue("No target collection selected"));
        } else if (ConnectionRegistry.getInstance().find(targetConnection.getId()) == null) {
            issues.add(new Issue("The target connection is no longer saved in the connection manager"));
        }
        return issues;
    }

    @Override
    public String describe() {
        // For example schema "sales", table "orders" and target shop.orders give "sales.orders
        // into shop.orders"; with no schema it starts at "orders".
        return (sourceSchema != null ? sourceSchema + "." : "") + sourceTable + " into " + target.getDatabase() + "."
                + target.getCollection();
    }

    @Override
    public long run(Operation operation) throws Exception {
        // A null id and an id no longer saved both end here, before any connection is opened.
        ConnectionConfig config = sourceConnectionId == null ? null : ConnectionConfig.find(sourceConnectionId);
        if (config == null) {
            throw new IllegalStateException("The source SQL connection is no longer saved");
        }
        // The cursor and then the connection are closed when writing ends, also when write throws.
        try (SqlConnection connection = SqlConnection.open(config);
                ResultCursor cursor = query(connection, sourceSchema, sourceDatabase, sourceTable)) {
            // The total is -1 because the rows are not counted beforehand; documents are converted
            // lazily as write takes them.
            return write(documents(connection, cursor, columnMappings, options), -1, operation);
        }
    }

    /** All rows of the table. */
    public static ResultCursor query(SqlConnection connection, String schema, String database, String table) throws Exception {
        // Selects every column of every row, naming the table by its schema or, when there is
        // none, its database; no parameters are bound.
        SqlDatabase db = connection.getDatabase();
        return db.query(db.createStatementBuilder().selectAll(new SqlTable(schema != null ? schema : database, table)), List.of());
    }

    /** The cursor's rows as documents; a row that the error handling skips is left out. */
    public static Iterator<Document> documents(SqlConnection connection, ResultCursor cursor, List<ColumnMapping> mappings,
            Options options) {
        // One converter for the whole cursor, built on the database's instant converter.
        RowDocumentConverter converter = new RowDocumentConverter(connection.getDatabase().getInstantConverter());
        // The column names are read once; each mapping finds its cell by the position of its
        // column name here.
        List<String> names = cursor.getColumnNames();
        return new Iterator<>() {
            // Holds one converted document that hasNext found and next has not yet handed out;
            // null while there is none.
            private Document next;

            @Override
            public boolean hasNext() {
                while (next == null && cursor.hasNext()) {
                    next = toDocument(cursor.currentRow(), names, mappings, options, converter);
                }
                return next != null;
            }

            @Override
            public Document next() {
                // next goes through hasNext, so calling it alone still converts a row, and it
                // throws only when the cursor is used up.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Document document = next;
                next = null;
                return document;
            }
        };
    }

    /** The row as a document by the mappings and options; null when the error handling skips it. */
    static Document toDocument(List<ColumnValue> row, List<String> names, List<ColumnMapping> mappings, Options options,
            RowDocumentConverter converter) {
        Document document = new Document();
        for (ColumnMapping mapping : mappings) {
            // A mapped column missing from the result aborts the whole import rather than skipping
            // the row.
            int index = names.indexOf(mapping.getColumn());
            if (index < 0) {
                throw new IllegalStateException("The table has no column " + mapping.getColumn());
            }
            ColumnValue cell = row.get(index);
            Object value = null;
            // Under SKIP_FIELD a NULL cell leaves the field out; under any other null handling the
            // field is kept with a null value.
            if (cell.value() == null && options.nullHandling == NullHandling.SKIP_FIELD) {
                continue;
            }
            if (cell.value() != null) {
                try {
                    // The mapping's type chooses the converter; a RuntimeException from it counts
                    // as a value that cannot be converted.
                    value = converter.convert(ValueConverter.forType(mapping.getType()), cell);
                } catch (RuntimeException e) {
                    // SKIP_ROW returns null so the iterator passes the row over, ABORT throws with
                    // the value, column and type, and any other error handling drops only this
                    // field and carries on.
                    if (options.errorHandling == ErrorHandling.SKIP_ROW) {
                        return null;
                    }
                    if (options.errorHandling == ErrorHandling.ABORT) {
                        throw new IllegalStateException("The value " + cell.value() + " of the column " + mapping.getColumn()
                                + " cannot be stored as " + mapping.getType(), e);
                    }
                    continue;
                }
            }
            // With embedded documents off, "name.first" is stored as a single key with the dot in
            // it; with them on it is split into a path of names.
            if (!options.embeddedDocsEnabled) {
                document.put(mapping.getField(), value);
            } else {
                put(document, mapping.getField().split("\\."), 0, value);
            }
        }
        // Squashing runs once the whole document is built, so gaps left by skipped fields are
        // closed too.
        if (options.arrayMode == ArrayMode.SQUASH) {
            squash(document);
        }
        return document;
    }

    /**
     * Puts the value at the path, making the embedded documents on the way; a number in the path
     * is a position in an array, positions not set holding null.
     */
    @SuppressWarnings("unchecked")
    private static void put(Object container, String[] path, int at, Object value) {
        // Trace: path ["tags", "2"] with "x" in an empty document makes tags a list, since "2" is
        // a number, then pads it to [null, null, null] and sets position 2, giving {tags: [null,
        // null, "x"]}.
        String name = path[at];
        boolean last = at == path.length - 1;
        // The container made for the next level follows the next name: a list when it is all
        // digits, a document otherwise.
        Object child = last ? value : path[at + 1].matches("\\d+") ? new ArrayList<>() : new Document();
        if (container instanceof List) {
            List<Object> list = (List<Object>) container;
            int index = Integer.parseInt(name);
            while (list.size() <= index) {
                list.add(null);
            }
            // An existing non-null element is kept on the way down, so "tags.0.a" and "tags.0.b"
            // fill the same embedded document; at the last name the value always replaces it.
            if (last || list.get(index) == null) {
                list.set(index, child);
            }
            child = list.get(index);
        } else {
            Document document = (Document) container;
            // An existing document or list is kept so sibling paths share it; anything else is
            // replaced, so a=1 followed by a.b=2 leaves a as {b: 2}.
            if (last || !(document.get(name) instanceof Document || document.get(name) instanceof List)) {
                document.put(name, child);
            }
            child = document.get(name);
        }
        if (!last) {
            put(child, path, at + 1, value);
        }
    }

    /** Drops the empty positions of the arrays, so the elements after them move up. */
    private static void squash(Object value) {
        // Nulls are removed from lists only, at every depth, e.g. [null, null, "x"] becomes ["x"];
        // a null value of a document field stays.
        if (value instanceof List<?> list) {
            list.removeIf(element -> element == null);
            list.forEach(ImportUnit::squash);
        } else if (value instanceof Document document) {
            document.values().forEach(ImportUnit::squash);
        }
    }

    /**
     * A copy through the map form, so the target, masking unit and mappings are rebuilt instead of
     * shared with this unit.
     */
    public ImportUnit copy() {
        return fromMap(toMap());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sourceConnectionId", sourceConnectionId == null ? null : sourceConnectionId.toString());
        map.put("sourceSchema", sourceSchema);
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceTable", sourceTable);
        // Mappings are written only when present, so a unit without them comes back from fromMap
        // with null mappings.
        if (columnMappings != null) {
            List<Map<String, Object>> mappings = new ArrayList<>();
            columnMappings.forEach(mapping -> mappings.add(mapping.toMap()));
            map.put("columnMappings", mappings);
        }
        map.put("nullHandling", options.nullHandling.name());
        map.put("errorHandling", options.errorHandling.name());
        map.put("arrayMode", options.arrayMode.name());
        map.put("embeddedDocs", options.embeddedDocsEnabled);
        map.put("target", target.toMap());
        return map;
    }

    public static ImportUnit fromMap(Map<?, ?> map) {
        // The target is read first because the constructor needs it; a map without a target map
        // fails here.
        ImportUnit unit = new ImportUnit(ImportTarget.fromMap((Map<?, ?>) map.get("target")));
        Object id = map.get("sourceConnectionId");
        unit.sourceConnectionId = id == null ? null : UUID.fromString(id.toString());
        unit.sourceSchema = (String) map.get("sourceSchema");
        unit.sourceDatabase = (String) map.get("sourceDatabase");
        unit.sourceTable = (String) map.get("sourceTable");
        if (map.get("columnMappings") instanceof List) {
            unit.columnMappings = new ArrayList<>();
            for (Object mapping : (List<?>) map.get("columnMappings")) {
                unit.columnMappings.add(ColumnMapping.fromMap((Map<?, ?>) mapping));
            }
        }
        // These three names must be present, as fromMap has no default for them; a missing or
        // unknown name throws.
        unit.options.nullHandling = NullHandling.valueOf((String) map.get("nullHandling"));
        unit.options.errorHandling = ErrorHandling.valueOf((String) map.get("errorHandling"));
        unit.options.arrayMode = ArrayMode.valueOf((String) map.get("arrayMode"));
        // Only a stored Boolean true enables embedded documents, so a map without the key gives
        // false, unlike the default of a new unit.
        unit.options.embeddedDocsEnabled = Boolean.TRUE.equals(map.get("embeddedDocs"));
        return unit;
    }
}
