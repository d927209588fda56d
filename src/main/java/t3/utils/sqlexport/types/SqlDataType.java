package t3.utils.sqlexport.types;

import utils.document.FieldType;

/**
 * The kind of data a column (or a field, seen as a column) holds.
 */
public enum SqlDataType {
    TEXT,
    INTEGER,
    DECIMAL,
    BOOLEAN,
    DATE,
    IDENTIFIER,
    OTHER;

    /** The kind of data of a BSON type. */
    public static SqlDataType of(FieldType type) {
        // A null type throws NullPointerException, as a switch on a null enum does.
        switch (type) {
            case STRING:
            case SYMBOL:
                return TEXT;
            case NUMBER_INT:
            case NUMBER_LONG:
                return INTEGER;
            case NUMBER:
            case NUMBER_DECIMAL:
                return DECIMAL;
            case BOOLEAN:
                return BOOLEAN;
            case DATE:
            case TIMESTAMP:
                return DATE;
            case OBJECT_ID:
                return IDENTIFIER;
            // Any FieldType not listed above, including ones added later, falls to OTHER.
            default:
                return OTHER;
        }
    }
}
