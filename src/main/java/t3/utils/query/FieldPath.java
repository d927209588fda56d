package t3.utils.query;

/**
 * The key of a filter entry: a dotted field path or an operator such as $and.
 */
public final class FieldPath {
    private final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    public static FieldPath of(String path) {
        return new FieldPath(path);
    }

    public static FieldPath fromReference(FieldReference reference) {
        // Any table prefix is kept, e.g. t.qty stays t.qty.
        return of(reference.getFieldName());
    }

    /** Aggregate columns are stored under their SQL text, e.g. "SUM(qty)". */
    public static FieldPath fromColumn(ColumnExpression column) {
        return of(column.toString());
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Compared by text only, so paths built separately match as map keys.
        return o instanceof FieldPath && ((FieldPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
