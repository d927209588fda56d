package t3.utils.export.c;

/** Kinds of data sources a script job reads from. */
public enum ConnectionType {
    /** A collection (or database) of a saved MongoDB connection. */
    MONGODB
}
