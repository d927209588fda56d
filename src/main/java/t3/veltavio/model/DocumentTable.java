package t3.veltavio.model;

import java.util.List;

import t3.veltavio.SqlTable;
import t3.veltavio.column.ColumnSource;
import utils.document.DocumentRoot;

/** A SQL table read for an import: its columns and its first rows as documents. */
public class DocumentTable {

    private final SqlTable table;
    private final List<ColumnSource> columns;
    /**
     * The lists are kept as passed, not copied, so later changes by the caller show through.
     */
    private final List<DocumentRoot> sample;

    public DocumentTable(SqlTable table, List<ColumnSource> columns, List<DocumentRoot> sample) {
        this.table = table;
        this.columns = columns;
        this.sample = sample;
    }

    public SqlTable getTable() {
        return table;
    }

    public List<ColumnSource> getColumns() {
        return columns;
    }

    public List<DocumentRoot> getSample() {
        return sample;
    }
}
