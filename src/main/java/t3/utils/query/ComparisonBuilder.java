/*
 * Builds comparison filters and links each one to a second condition built with the inverse
 * operator found in NEGATED_OPERATORS. A comparison between two fields goes through $expr, and one
 * against a constant becomes a field-to-operator entry.
 */
package t3.utils.query;

/**
 * Builds <, <=, >, >= and <> conditions together with their negation. Two data references are
 * compared through $expr, since a plain filter cannot refer to a second field.
 */
final class ComparisonBuilder {
    private ComparisonBuilder() {}

    static FilterExpression build(Expression field, Expression value, String operator, boolean betweenFields) {
        String inverse = (String) FilterExpression.NEGATED_OPERATORS.get(operator);
        FilterExpression condition = betweenFields ? compareFields(field, value, operator) : compareValue(field, value, operator);
        // The negation is built the same way as the condition, only with the inverse operator.
        condition.linkNegation(betweenFields ? compareFields(field, value, inverse) : compareValue(field, value, inverse));
        return condition;
    }

    private static FilterExpression compareValue(Expression field, Expression value, String operator) {
        return FilterExpression.ofFieldValue(field, FilterExpression.ofOperator(operator, value));
    }

    private static FilterExpression compareFields(Expression left, Expression right, String operator) {
        ExpressionList operands = new ExpressionList();
        operands.append(FilterExpression.prefixField(left));
        operands.append(FilterExpression.prefixField(right));
        // Yields {$expr: {operator: [left, right]}}, with both sides turned into field references
        // by prefixField.
        return FilterExpression.ofOperator("$expr", FilterExpression.ofOperator(operator, operands));
    }
}
