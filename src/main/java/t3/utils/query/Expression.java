package t3.utils.query;

import java.util.function.UnaryOperator;

import t3.utils.json.TextConverter;

/**
 * A term of a translated SQL statement. Its value is what the term stands for: a constant, a field
 * name, a list of terms, or for filters an ordered map from field path to term.
 */
public abstract class Expression {
    /**
     * The reference never changes, but ExpressionList changes the list it points to.
     */
    private final Object value;

    protected Expression(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void accept(ExpressionVisitor visitor) {
        // Default for single values; ExpressionList overrides this to reach visitList.
        visitor.visitValue(this);
    }

    public static boolean isFieldReference(Expression expression) {
        return expression instanceof FieldReference;
    }

    public static boolean isColumnExpression(Expression expression) {
        return expression instanceof ColumnExpression;
    }

    /** Field references and aggregate columns name data; constants do not. */
    public static boolean isDataReference(Expression expression) {
        return isFieldReference(expression) || isColumnExpression(expression);
    }

    /** The term as a MongoDB value, with field names passed through fieldNames. */
    public Object toBson(UnaryOperator<String> fieldNames) {
        return BsonBuilder.toBson(this, fieldNames);
    }

    public Object toBson() {
        // Field names are kept as written.
        return toBson(UnaryOperator.identity());
    }

    @Override
    public String toString() {
        // Shown in BSON form without renaming, so table prefixes stay visible.
        return new TextConverter().toDisplayString(toBson());
    }
}
