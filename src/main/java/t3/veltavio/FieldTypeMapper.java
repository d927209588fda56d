package t3.veltavio;

import java.sql.Types;

import t3.veltavio.types.NativeSqlType;
import utils.document.FieldType;

/**
 * Chooses the document field type for a SQL column type. NATIVE keeps the nearest BSON type, TEXT
 * makes every column a string.
 */
public enum FieldTypeMapper {
    NATIVE, TEXT;

    public static FieldType map(NativeSqlType type, FieldTypeMapper mode) {
        // TEXT ignores the column type entirely, json columns included.
        if (mode == TEXT) {
            return FieldType.STRING;
        }
        // Checked before the JDBC code, so json and jsonb become objects whatever code they
        // report; a missing name matches neither.
        String name = type.typeName() == null ? "" : type.typeName().toLowerCase();
        if (name.equals("json") || name.equals("jsonb")) {
            return FieldType.OBJECT;
        }
        switch (type.jdbcType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return FieldType.BOOLEAN;
            // Smaller integer types widen to int.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return FieldType.NUMBER_INT;
            case Types.BIGINT:
                return FieldType.NUMBER_LONG;
            // REAL widens to double along with FLOAT and DOUBLE.
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return FieldType.NUMBER;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return FieldType.NUMBER_DECIMAL;
            case Types.DATE:
            // TIME columns also become dates.
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return FieldType.DATE;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return FieldType.BINARY;
            case Types.NULL:
                return FieldType.NULL;
            // Every other code, including character and large object types, is stored as a string.
            default:
                return FieldType.STRING;
        }
    }
}
