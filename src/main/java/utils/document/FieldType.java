/*
 * Lists the kinds of value a document node can hold, each with its display name, and maps Java
 * values and text to them. of classifies a value by testing classes in a fixed order, fromString
 * reads a name back, and toMap writes the constant's name under a bsonFieldType tag.
 */
package utils.document;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import t3.utils.gui.colorscheme.Colorable;

/**
 * The BSON type of a document node, with the name shown to the user.
 */
public enum FieldType implements Colorable {
    STRING("String"),
    NUMBER("Double"),
    NUMBER_INT("Int32"),
    NUMBER_LONG("Int64"),
    NUMBER_DECIMAL("Decimal128"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    OBJECT_ID("ObjectId"),
    OBJECT("Object"),
    DOCUMENT("Document"),
    ARRAY("Array"),
    ARRAY_DOCUMENT("Array Document"),
    BINARY("Binary"),
    REGEX("Regular Expression"),
    CODE("JavaScript"),
    CODE_WITH_SCOPE("JavaScript with Scope"),
    TIMESTAMP("Timestamp"),
    SYMBOL("Symbol"),
    DBREF("DBRef"),
    MIN_KEY("MinKey"),
    MAX_KEY("MaxKey"),
    UNDEFINED("Undefined"),
    NULL("Null"),
    MIXED("Mixed"),
    UNKNOWN("Unknown");

    private final String description;

    FieldType(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "bsonFieldType");
        map.put("value", name());
        return map;
    }

    /** Reads a description (as toMap of a node writes it) or a constant name; anything else is UNKNOWN. */
    public static FieldType fromString(String text) {
        for (FieldType type : values()) {
            // Matches either spelling, ignoring case, e.g. "int32" and "number_int" both give
            // NUMBER_INT; the first match in declaration order wins, and null gives UNKNOWN.
            if (type.description.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) return type;
        }
        return UNKNOWN;
    }

    /** The types a user can choose for a new value. */
    public static FieldType[] getSelectableTypes() {
        // Left out: DOCUMENT, ARRAY_DOCUMENT, CODE_WITH_SCOPE, SYMBOL, DBREF, MIN_KEY, MAX_KEY,
        // UNDEFINED, MIXED and UNKNOWN.
        return new FieldType[] { STRING, NUMBER, NUMBER_INT, NUMBER_LONG, NUMBER_DECIMAL, BOOLEAN, DATE, OBJECT_ID,
                OBJECT, ARRAY, BINARY, REGEX, CODE, TIMESTAMP, NULL };
    }

    /** The type of a Java value as the MongoDB driver hands it out. */
    public static FieldType of(Object value) {
        // null gives NULL before any class test.
        if (value == null) return NULL;
        if (value instanceof String) return STRING;
        // Short and Byte count as Int32 too.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return NUMBER_INT;
        if (value instanceof Long) return NUMBER_LONG;
        if (value instanceof Decimal128) return NUMBER_DECIMAL;
        // Order matters: this catches the numbers not matched above, such as Double, Float or
        // BigDecimal, as NUMBER.
        if (value instanceof Number) return NUMBER;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof Date) return DATE;
        if (value instanceof ObjectId) return OBJECT_ID;
        // Any Map, org.bson.Document included, is OBJECT; of never returns DOCUMENT,
        // ARRAY_DOCUMENT or MIXED.
        if (value instanceof Map) return OBJECT;
        if (value instanceof Collection || value instanceof Object[]) return ARRAY;
        if (value instanceof Binary || value instanceof byte[]) return BINARY;
        if (value instanceof BsonRegularExpression || value instanceof Pattern) return REGEX;
        // CodeWithScope is tested before Code because it extends Code; the other order would
        // report it as CODE.
        if (value instanceof CodeWithScope) return CODE_WITH_SCOPE;
        if (value instanceof Code) return CODE;
        if (value instanceof BsonTimestamp) return TIMESTAMP;
        if (value instanceof Symbol) return SYMBOL;
        if (value instanceof DBRef) return DBREF;
        if (value instanceof MinKey) return MIN_KEY;
        if (value instanceof MaxKey) return MAX_KEY;
        if (value instanceof BsonUndefined) return UNDEFINED;
        // Any other class, e.g. UUID, ends as UNKNOWN.
        return UNKNOWN;
    }
}
