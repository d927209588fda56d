/*
 * Wraps constants as terms. fromValue picks the document subtype for BSON Documents and the plain
 * type for anything else.
 */
package t3.utils.query;

import org.bson.Document;

/**
 * A constant value.
 */
public class DocumentValue extends Expression {
    protected DocumentValue(Object value) {
        super(value);
    }

    public static DocumentValue fromValue(Object value) {
        return value instanceof Document ? new DocumentExpression((Document) value) : new DocumentValue(value);
    }
}
