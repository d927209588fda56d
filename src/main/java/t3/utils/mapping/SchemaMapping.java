package t3.utils.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.DatasetRoot;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.QueryDefinition;
import t3.utils.datasets.TableDefinition;
import t3.utils.export.exceptions.ExportException;
import t3.utils.export.exceptions.SkipRowException;
import t3.veltavio.FieldTypeMapper;
import t3.veltavio.MigrationException;
import t3.veltavio.RowDocumentConverter;
import t3.veltavio.RowMapping;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlTable;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.column.ColumnValue;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ResultCursor;
import t3.veltavio.dialect.SqlDatabase;
import t3.veltavio.statement.StatementBuilder;

/**
 * A mapping from SQL to one MongoDB collection: each row of the root dataset becomes a document of
 * its mapped columns, with the rows of each joined dataset embedded under their field.
 */
public class SchemaMapping {

    /**
     * Documents are inserted this many at a time, which bounds how many are held in memory.
     */
    static final int BATCH_SIZE = 500;

    private final DatasetRoot root;
    private String targetCollection;

    public SchemaMapping(NamedQuery query) {
        this(new DatasetRoot(new QueryDefinition(query)));
    }

    public SchemaMapping(SqlTable table) {
        this(new DatasetRoot(new TableDefinition(table)));
    }

    private SchemaMapping(DatasetRoot root) {
        this.root = root;
        // The collection defaults to the dataset's name until set.
        this.targetCollection = root.getDefinition().getName();
    }

    public DatasetRoot getRoot() {
        return root;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("root", root.toSaved());
        map.put("collection", targetCollection);
        return map;
    }

    public static SchemaMapping fromMap(Map<?, ?> map) {
        SchemaMapping mapping = new SchemaMapping(DatasetRoot.fromSaved((Map<?, ?>) map.get("root")));
        // A missing entry leaves the collection null instead of defaulting to the dataset's name.
        mapping.targetCollection = (String) map.get("collection");
        return mapping;
    }

    /** Reads the rows and inserts the documents into the collection; returns how many were inserted. */
    public long migrate(SqlConnection connection, MongoCollection<Document> target) throws MigrationException {
        SqlDatabase db = connection.getDatabase();
        StatementBuilder builder = db.createStatementBuilder();
        long count = 0;
        List<Document> batch = new ArrayList<>();
        // The root query takes no parameters; the cursor is closed even when a row fails.
        try (ResultCursor rows = db.query(root.getDefinition().toSql(builder), List.of())) {
            RowDocumentConverter converter = new RowDocumentConverter(db.getInstantConverter());
            // Built once from the result's columns; a field whose column the query no longer
            // returns fails here, before any row is read.
            RowMapping rowMapping = rowMapping(root, rows.getColumns());
            while (rows.hasNext()) {
                List<ColumnValue> row = rows.currentRow();
                Document document = toDocument(converter, row, rowMapping, rows.getColumnNames());
                // A skipped row is left out of both the documents and the count.
                if (document == null) {
                    continue;
                }
                // Joined rows are read per parent row: one query per joined dataset for every
                // document.
                embedChildren(db, builder, root, row, rows.getColumnNames(), document);
                batch.add(document);
                // Full batches go in while reading, so documents of earlier batches stay inserted
                // if a later row fails.
                if (batch.size() == BATCH_SIZE) {
                    target.insertMany(batch);
                    count += batch.size();
                    batch.clear();
                }
            }
        } catch (SqlExecutionException | ExportException e) {
            // Read and conversion failures become a MigrationException naming the root; rows
            // already inserted are not undone.
            throw new MigrationException("Migrating " + root.getDefinition().getName() + " failed: " + e.getMessage(), e);
        }
        // The last partial batch goes in after the cursor is closed, and insertMany is never
        // called with an empty list.
        if (!batch.isEmpty()) {
            target.insertMany(batch);
            count += batch.size();
        }
        return count;
    }

    private static Document toDocument(RowDocumentConverter converter, List<ColumnValue> row, RowMapping mapping, List<String> names)
            throws ExportException {
        try {
            // A SkipRowException drops the row with a warning; an EmptyRowException yields an
            // empty document, which is still inserted.
            return converter.toBson(row, mapping, names);
        } catch (SkipRowException e) {
            org.pmw.tinylog.Logger.warn(e.getMessage());
            return null;
        } catch (t3.utils.export.exceptions.EmptyRowException e) {
            return new Document();
        }
    }

    /** Each mapped column of the dataset to its field, with the type the column's SQL type suggests. */
    static RowMapping rowMapping(DatasetInfo dataset, List<ColumnSource> columns) throws MigrationException {
        RowMapping mapping = new RowMapping();
        for (QueryMode field : dataset.getFields()) {
            // Matched by exact, case-sensitive name; the first column with that name wins.
            ColumnSource column = columns.stream().filter(c -> c.name().equals(field.getColumn())).findFirst()
                    .orElseThrow(() -> new MigrationException(dataset.getDefinition().getName() + " has no column " + field.getColumn()));
            mapping.add(column.name(), field.getName(), FieldTypeMapper.map(column, FieldTypeMapper.NATIVE));
        }
        return mapping;
    }

    /** Reads the rows of each joined dataset that match the parent row and stores them under the dataset's field. */
    private void embedChildren(SqlDatabase db, StatementBuilder builder, DatasetInfo parent, List<ColumnValue> parentRow,
            List<String> parentColumns, Document document) throws SqlExecutionException, ExportException, MigrationException {
        for (DatasetInfo child : parent.getChildren()) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (JoiningColumns join : child.getJoins()) {
                // Join columns are found in the parent's result by name, taking the first match.
                int index = parentColumns.indexOf(join.getLeftColumn());
                if (index < 0) {
                    throw new MigrationException(parent.getDefinition().getName() + " has no column " + join.getLeftColumn());
                }
                columns.add(join.getRightColumn());
                // The parent's value for the left column is bound to the child's right column.
                values.add(parentRow.get(index).value());
            }
            List<Document> embedded = new ArrayList<>();
            // With a null join value no query is made: an array child then gets an empty list, a
            // single child no field at all.
            if (!values.contains(null)) {
                // The child's SQL is wrapped as a subquery so the join columns can be filtered
                // whatever that SQL is; the values are bound as parameters.
                String sql = "SELECT * FROM (" + child.getDefinition().toSql(builder) + ") q WHERE "
                        + String.join(" AND ", columns.stream().map(c -> "q." + builder.quoteIdentifier(c) + " = ?").toList());
                try (ResultCursor rows = db.query(sql, values)) {
                    RowDocumentConverter converter = new RowDocumentConverter(db.getInstantConverter());
                    RowMapping rowMapping = rowMapping(child, rows.getColumns());
                    // A non-array child stops after its first converted row; an array child takes
                    // every row.
                    while (rows.hasNext() && (child.isArray() || embedded.isEmpty())) {
                        List<ColumnValue> row = rows.currentRow();
                        Document d = toDocument(converter, row, rowMapping, rows.getColumnNames());
                        if (d != null) {
                            // Recursion embeds the child's own children, as deep as the mapping
                            // nests.
                            embedChildren(db, builder, child, row, rows.getColumnNames(), d);
                            embedded.add(d);
                        }
                    }
                }
            }
            // An array child always gets its field, even as an empty list; a single child only
            // when a row matched.
            if (child.isArray()) {
                document.put(child.getFieldName(), embedded);
            } else if (!embedded.isEmpty()) {
                document.put(child.getFieldName(), embedded.get(0));
            }
        }
    }
}
