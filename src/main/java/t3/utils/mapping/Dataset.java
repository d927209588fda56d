package t3.utils.mapping;

/** A source of rows in a mapping from SQL: a table or a query, at its place in the mapping. */
public abstract class Dataset {

    /** The name that names made from this dataset start from. */
    public abstract String getBaseName();
}
