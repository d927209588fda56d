package t3.utils.query;

/**
 * Visits the kinds of terms: filters, lists and single values.
 */
public interface ExpressionVisitor {
    /**
     * Called for filters, whose value maps field paths to terms.
     */
    void visitFilter(FilterExpression filter);

    void visitList(ExpressionList list);

    void visitValue(Expression value);
}
