package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.widgets.Control;

/**
 * The field paths a row offers: those the builder around the row knows from the collection.
 */
final class FieldSelection {
    private final QueryBuilder builder;

    private FieldSelection(QueryBuilder builder) {
        this.builder = builder;
    }

    /**
     * Walks up the parents to the enclosing QueryBuilder. Without one there are no paths, the
     * width is 0 and runQuery does nothing.
     */
    static FieldSelection of(Control control) {
        Control c = control;
        while (c != null && !(c instanceof QueryBuilder)) c = c.getParent();
        return new FieldSelection((QueryBuilder) c);
    }

    String[] getFieldPaths() {
        return builder == null ? new String[0] : builder.fieldPaths;
    }

    void runQuery() {
        if (builder != null && builder.runQuery != null) builder.runQuery.run();
    }

    int getLabelWidth() {
        return builder == null ? 0 : builder.labelWidth;
    }
}
