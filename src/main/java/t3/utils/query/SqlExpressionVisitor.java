/*
 * Turns each node of a parsed SQL expression into a term: columns become field references,
 * constants become typed literals, and comparisons, IN, LIKE, IS NULL and BETWEEN become filters
 * that have an opposite filter linked to them. AND and OR combine conditions, and aggregate calls
 * become aggregate terms. Each visit method visits its children first and only then builds its own
 * term inside guard. That order means a failing child reports its own node, while a failing
 * builder reports the node that combines them.
 */
package t3.utils.query;

import java.util.function.Supplier;

import org.antlr.v4.runtime.ParserRuleContext;
import org.bson.BsonRegularExpression;

import t3.utils.mongo.query.parser.ExprContext;
import t3.utils.mongo.query.parser.SqlLexer;

/**
 * Turns SQL expressions into terms: names into field references, constants into literals and
 * conditions into filters that carry their negation, so NOT can use the opposite operator.
 */
public class SqlExpressionVisitor extends BaseSqlVisitor {

    public SqlExpressionVisitor(String sql) {
        super(sql);
    }

    /**
     * Casts whatever the visit returns, so this only works for nodes whose visit method gives an
     * Expression.
     */
    private Expression expr(ParserRuleContext ctx) {
        return (Expression) visit(ctx);
    }

    /** Failures of the term builders become errors that point at the expression. */
    protected <T> T guard(ParserRuleContext ctx, Supplier<T> build) {
        // Only RuntimeException is caught. wrapError turns it into an error tied to ctx, so a
        // refusal by FilterExpression or an aggregate class points at the SQL that caused it.
        try {
            return build.get();
        } catch (RuntimeException e) {
            throw wrapError(ctx, e);
        }
    }

    private FilterExpression condition(ParserRuleContext ctx) {
        Expression e = expr(ctx);
        // A bare column or constant used where a filter is needed is rejected, e.g. the 1 in "a =
        // 2 AND 1".
        if (!(e instanceof FilterExpression)) throw new SqlParseError(this, ctx, "a condition is required here, not " + e);
        return (FilterExpression) e;
    }

    @Override
    public Object visitLiteral(ExprContext.LiteralContext ctx) {
        // Token types decide the literal. Any token that is not a string or a number is NULL or a
        // boolean, and Boolean.valueOf gives true only for "true" in any case, so "TRUE" becomes
        // true.
        String text = ctx.value.getText();
        if (ctx.value.getType() == SqlLexer.STRING) return new Literal(text);
        if (ctx.value.getType() == SqlLexer.NUMBER) return new Literal(number(ctx, text));
        if (text.equalsIgnoreCase("NULL")) return new Literal(null);
        return new Literal(Boolean.valueOf(text.toLowerCase()));
    }

    private Object number(ParserRuleContext ctx, String text) {
        try {
            // A decimal point or an exponent makes a Double: "1.5" gives 1.5 and "2e3" gives
            // 2000.0.
            if (text.contains(".") || text.contains("e") || text.contains("E")) return Double.valueOf(text);
            long value = Long.parseLong(text);
            // Values that survive the cast to int become Integer: "42" gives 42, while
            // "3000000000" stays a Long. Text beyond the long range throws NumberFormatException
            // and becomes a parse error.
            return value == (int) value ? (Object) (int) value : (Object) value;
        } catch (NumberFormatException e) {
            throw new SqlParseError(this, ctx, "invalid number " + text);
        }
    }

    @Override
    public Object visitColumnName(ExprContext.ColumnNameContext ctx) {
        return new FieldReference(ctx.getName());
    }

    @Override
    public Object visitParens(ExprContext.ParensContext ctx) {
        // Parentheses only group, so the inner term is returned unchanged.
        return visit(ctx.inner);
    }

    @Override
    public Object visitUnary(ExprContext.UnaryContext ctx) {
        // The operand of NOT must be a condition, and it is checked before the $not term is built.
        if (ctx.operator.equals("NOT")) {
            FilterExpression term = condition(ctx.operand);
            return guard(ctx, () -> FilterExpression.ofOperator("$not", term));
        }
        Expression operand = expr(ctx.operand);
        // Unary signs apply only to constant numbers, e.g. "-5" or "+2.5"; an operand whose value
        // is not a Number is rejected.
        if (!(operand.getValue() instanceof Number)) throw new SqlParseError(this, ctx, "a number must follow " + ctx.operator);
        if (ctx.operator.equals("+")) return operand;
        Number n = (Number) operand.getValue();
        // Negation keeps the literal's type: Double stays Double, Long stays Long, and the rest
        // are negated as int, e.g. "-5" gives Integer -5.
        return new Literal(n instanceof Double ? (Object) (-n.doubleValue()) : n instanceof Long ? (Object) (-n.longValue()) : (Object) (-n.intValue()));
    }

    @Override
    public Object visitBinary(ExprContext.BinaryContext ctx) {
        if (ctx.operator.equals("AND") || ctx.operator.equals("OR")) {
            FilterExpression left = condition(ctx.left);
            FilterExpression right = condition(ctx.right);
            return guard(ctx, () -> logical(ctx.operator.equals("AND"), left, right));
        }
        Expression left = expr(ctx.left);
        Expression right = expr(ctx.right);
        // The SQL operator is mapped first, so mirror works on MongoDB operator names.
        String operator = operatorOf(ctx.operator);
        // a constant on the left: mirror the comparison so the field comes first
        if (!Expression.isDataReference(left) && Expression.isDataReference(right)) {
            Expression swap = left;
            left = right;
            right = swap;
            // For example "5 < age" becomes age $gt 5.
            operator = mirror(operator);
        }
        Expression field = left, value = right;
        String op = operator;
        // The flag is true only when both sides are data references, as in "a = b", which compares
        // two fields. The effectively final copies are needed by the lambda.
        return guard(ctx, () -> FilterExpression.ofComparison(field, op, value, Expression.isDataReference(field) && Expression.isDataReference(value)));
    }

    /** AND and OR linked to their negation: De Morgan where both sides have one, else $nor. */
    private FilterExpression logical(boolean and, FilterExpression left, FilterExpression right) {
        FilterExpression result = FilterExpression.ofOperator(and ? "$and" : "$or", new ExpressionList().append(left).append(right));
        // For example "a = 1 AND b = 2" gets the negation "a $ne 1 $or b $ne 2". When either side
        // has no negation, the negation is a $nor around this result itself.
        if (left.hasNegation() && right.hasNegation()) {
            result.linkNegation(FilterExpression.ofOperator(and ? "$or" : "$and",
                    new ExpressionList().append(left.getNegation()).append(right.getNegation())));
        } else {
            result.linkNegation(FilterExpression.ofOperator("$nor", new ExpressionList().append(result)));
        }
        return result;
    }

    /**
     * Any operator not listed, including ">=", maps to "$gte".
     */
    private static String operatorOf(String sqlOperator) {
        switch (sqlOperator) {
            case "=": case "==": return "$eq";
            case "<>": case "!=": return "$ne";
            case "<": return "$lt";
            case "<=": return "$lte";
            case ">": return "$gt";
            default: return "$gte";
        }
    }

    /**
     * Only the ordering operators flip; $eq and $ne read the same either way round.
     */
    private static String mirror(String operator) {
        switch (operator) {
            case "$lt": return "$gt";
            case "$lte": return "$gte";
            case "$gt": return "$lt";
            case "$gte": return "$lte";
            default: return operator;
        }
    }

    @Override
    public Object visitIn(ExprContext.InContext ctx) {
        // The values are visited in order, and $in and its $nin opposite share the same list.
        Expression field = expr(ctx.operand);
        ExpressionList values = new ExpressionList();
        for (ExprContext value : ctx.values) values.append(expr(value));
        return guard(ctx, () -> {
            FilterExpression in = FilterExpression.ofFieldValue(field, FilterExpression.ofOperator("$in", values));
            in.linkNegation(FilterExpression.ofFieldValue(field, FilterExpression.ofOperator("$nin", values)));
            return ctx.not ? in.getNegation() : in;
        });
    }

    @Override
    public Object visitLike(ExprContext.LikeContext ctx) {
        Expression field = expr(ctx.operand);
        Expression pattern = expr(ctx.pattern);
        if (!(pattern.getValue() instanceof String)) throw new SqlParseError(this, ctx.pattern, "LIKE needs a string pattern");
        // For example the pattern 'a%' becomes the anchored regex ^a.*$.
        Literal regex = new Literal(new BsonRegularExpression(likeToRegex((String) pattern.getValue())));
        return guard(ctx, () -> {
            FilterExpression like = FilterExpression.ofFieldValue(field, regex);
            // NOT LIKE uses the same regex under $not.
            like.linkNegation(FilterExpression.ofFieldValue(field, FilterExpression.ofOperator("$not", regex)));
            return ctx.not ? like.getNegation() : like;
        });
    }

    /** % matches any text and _ one character; everything else stands for itself. */
    static String likeToRegex(String pattern) {
        // The anchors make the regex match the whole value, as LIKE does. For example "a_c.%"
        // gives ^a.c\..*$. Every % and _ is a wildcard.
        StringBuilder sb = new StringBuilder("^");
        for (char c : pattern.toCharArray()) {
            if (c == '%') sb.append(".*");
            else if (c == '_') sb.append('.');
            else if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) sb.append('\\').append(c);
            else sb.append(c);
        }
        return sb.append('$').toString();
    }

    @Override
    public Object visitIsNull(ExprContext.IsNullContext ctx) {
        Expression field = expr(ctx.operand);
        return guard(ctx, () -> {
            // IS NULL compares the field with a null literal, and its opposite is $ne null.
            FilterExpression isNull = FilterExpression.ofFieldValue(field, new Literal(null));
            isNull.linkNegation(FilterExpression.ofFieldValue(field, FilterExpression.ofOperator("$ne", new Literal(null))));
            return ctx.not ? isNull.getNegation() : isNull;
        });
    }

    @Override
    public Object visitBetween(ExprContext.BetweenContext ctx) {
        Expression field = expr(ctx.operand);
        Expression low = expr(ctx.low);
        Expression high = expr(ctx.high);
        return guard(ctx, () -> {
            // Both bounds are compared as field references if either of them is a column.
            boolean fields = Expression.isDataReference(low) || Expression.isDataReference(high);
            // Both bounds are inclusive. Building through logical means NOT BETWEEN 1 AND 5 gives
            // the $or of the two opposite comparisons when both have one, and $nor otherwise.
            FilterExpression between = logical(true, FilterExpression.ofComparison(field, "$gte", low, fields),
                    FilterExpression.ofComparison(field, "$lte", high, fields));
            return ctx.not ? between.getNegation() : between;
        });
    }

    @Override
    public Object visitFunctionCall(ExprContext.FunctionCallContext ctx) {
        // Calls with more than one argument are refused before any argument is visited.
        if (ctx.arguments.size() > 1) throw new SqlParseError(this, ctx, ctx.name + " takes one argument");
        // COUNT(*) and calls without arguments pass a null argument.
        Expression argument = ctx.star || ctx.arguments.isEmpty() ? null : expr(ctx.arguments.get(0));
        return guard(ctx, () -> {
            // Names are matched exactly. An unknown name throws IllegalArgumentException, which
            // guard turns into an error at the call.
            switch (ctx.name) {
                case "SUM": return new SumAggregate(argument);
                case "COUNT": case "AVG": case "MIN": case "MAX": return new AggregateFunction(ctx.name, argument);
                default: throw new IllegalArgumentException("unknown function " + ctx.name);
            }
        });
    }
}
