/*
 * Node kinds a document tree can carry; the order of constants sets their ordinals and natural
 * ordering.
 */
package app.torbetra;

/**
 * Represents document node type.
 *
 */
public enum NodeType
{
    KEY,
    NULL,
    ARRAY,
    OBJECT,
    BINARY_DATA,
    OBJECT_ID,
    STRING,
    SYMBOL,
    DATE,
    BOOLEAN,
    DOUBLE,
    INTEGER,
    LONG,
    UUID,
    REG_EXP,
    CODE_WITH_SCOPE,
    DB_REF,
    MAX_KEY,
    MIN_KEY,
    TIMESTAMP,
    CODE;
}
