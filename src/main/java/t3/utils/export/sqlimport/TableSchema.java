package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.List;

import t3.veltavio.FieldTypeMapper;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.model.DocumentTable;

/** The columns of a SQL import's table, as its column table shows them. */
final class TableSchema {

    private final List<ColumnNode> columns;

    private TableSchema(List<ColumnNode> columns) {
        this.columns = columns;
    }

    /** Every column imported, into a field of its name and the nearest BSON type. */
    static TableSchema of(DocumentTable table) {
        List<ColumnNode> columns = new ArrayList<>();
        for (ColumnSource column : table.getColumns()) {
            // The field name starts as the column's name and the type as the native mapping of its
            // SQL type.
            columns.add(new ColumnNode(column.name(), column.typeName(), column.name(), FieldTypeMapper.map(column, FieldTypeMapper.NATIVE),
                    true, true));
        }
        return new TableSchema(columns);
    }

    /** The table's columns as the saved mappings have them; a column without a mapping is not imported. */
    static TableSchema of(DocumentTable table, List<ColumnMapping> mappings) {
        TableSchema schema = of(table);
        for (ColumnNode node : schema.columns) {
            // The first mapping of the column's name wins; a saved type overrides the native one,
            // and a mapping whose column the table no longer has is dropped.
            ColumnMapping mapping = mappings.stream().filter(m -> m.getColumn().equals(node.getName())).findFirst().orElse(null);
            node.setSelected(mapping != null);
            if (mapping != null) {
                node.setFieldName(mapping.getField());
                node.setType(mapping.getType());
            }
        }
        return schema;
    }

    /** The saved mappings alone, shown until the table's columns are read again. */
    static TableSchema fromMappings(List<ColumnMapping> mappings) {
        List<ColumnNode> columns = new ArrayList<>();
        // Built from the mappings alone, so every column listed here was mapped when saved.
        mappings.forEach(m -> columns.add(new ColumnNode(m.getColumn(), m.getSqlType(), m.getField(), m.getType(), true, false)));
        return new TableSchema(columns);
    }

    List<ColumnNode> getColumns() {
        return columns;
    }
}
