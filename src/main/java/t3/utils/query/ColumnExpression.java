package t3.utils.query;

import org.bson.Document;

/**
 * An aggregate function over a column, such as SUM(qty); it becomes an accumulator of $group and an
 * output field named after its SQL text.
 */
public abstract class ColumnExpression extends Expression {

    protected ColumnExpression(Expression argument) {
        super(argument);
    }

    public Expression getArgument() {
        // Null for COUNT(*).
        return (Expression) getValue();
    }

    /**
     * Precondition: the argument is a field reference, so this cannot be used for COUNT(*).
     */
    public String getFieldName() {
        return ((FieldReference) getArgument()).getFieldName();
    }

    public abstract String getFunctionName();

    /** The $group accumulator. */
    public abstract Document toDocument();

    @Override
    public String toString() {
        // The SQL text, e.g. SUM(qty) or COUNT(*); it also names the output field.
        return getFunctionName() + "(" + (getArgument() == null ? "*" : getArgument().toString()) + ")";
    }
}
