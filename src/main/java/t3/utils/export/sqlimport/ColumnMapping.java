/*
 * Holds, unchangeable, how one source column of a SQL import maps to a document field and its
 * FieldType. toMap and fromMap turn it into and out of a plain map of strings, so it can be saved
 * with the tab's state and read back.
 */
package t3.utils.export.sqlimport;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.document.FieldType;

/** A column of a SQL import's table, the field it goes into (a dotted path for an embedded one) and the field's type. */
public class ColumnMapping {

    private final String column;
    private final String sqlType;
    private final String field;
    private final FieldType type;

    public ColumnMapping(String column, String sqlType, String field, FieldType type) {
        this.column = column;
        this.sqlType = sqlType;
        this.field = field;
        this.type = type;
    }

    public String getColumn() {
        return column;
    }

    public String getSqlType() {
        return sqlType;
    }

    public String getField() {
        return field;
    }

    public FieldType getType() {
        return type;
    }

    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps the keys in the order column, sqlType, field, type.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("column", column);
        map.put("sqlType", sqlType);
        map.put("field", field);
        // The type is stored by its enum name so that fromMap's valueOf can read it back.
        map.put("type", type.name());
        return map;
    }

    public static ColumnMapping fromMap(Map<?, ?> map) {
        // Expects the four keys that toMap writes. A missing or unknown "type" makes
        // FieldType.valueOf throw, and a value that is not a String makes the cast throw
        // ClassCastException.
        return new ColumnMapping((String) map.get("column"), (String) map.get("sqlType"), (String) map.get("field"),
                FieldType.valueOf((String) map.get("type")));
    }
}
