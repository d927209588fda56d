package t3.utils.export.sqlimport;

import utils.document.FieldType;

/**
 * A row of the SQL import's column table: a column of the source table, whether it is imported,
 * and the field and type it goes into. Rows restored before the table's columns were read again
 * cannot be changed.
 */
final class ColumnNode {

    private final String name;
    private final String sqlType;
    /**
     * Fixed when the row is made; only the field name, type and selection change later.
     */
    private final boolean editable;
    private String fieldName;
    private FieldType type;
    private boolean selected;

    ColumnNode(String name, String sqlType, String fieldName, FieldType type, boolean selected, boolean editable) {
        this.name = name;
        this.sqlType = sqlType;
        this.fieldName = fieldName;
        this.type = type;
        this.selected = selected;
        this.editable = editable;
    }

    String getName() {
        return name;
    }

    String getSqlType() {
        return sqlType;
    }

    String getFieldName() {
        return fieldName;
    }

    void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    FieldType getType() {
        return type;
    }

    void setType(FieldType type) {
        this.type = type;
    }

    boolean isIncluded() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isEditable() {
        return editable;
    }

    /**
     * Copies the current field and type whether or not the column is selected; callers choose
     * which rows to convert.
     */
    ColumnMapping toMapping() {
        return new ColumnMapping(name, sqlType, fieldName, type);
    }
}
