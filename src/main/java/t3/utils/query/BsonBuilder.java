/*
 * Walks a term tree through the visitor calls and returns its MongoDB form. Each visit stores its
 * outcome in result, and nested terms are converted by a fresh builder through convert, so one
 * builder serves one term. Field names pass through the supplied operator, which lets callers
 * strip table prefixes.
 */
package t3.utils.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.bson.Document;

/**
 * Turns terms into MongoDB values: filters into Documents, lists into Lists, field references in
 * aggregation expressions into "$name" strings.
 */
class BsonBuilder implements ExpressionVisitor {
    private final UnaryOperator<String> fieldNames;
    private Object result;

    private BsonBuilder(UnaryOperator<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    /**
     * accept dispatches to the visit method for the term's kind, and that method sets result.
     */
    static Object toBson(Expression expression, UnaryOperator<String> fieldNames) {
        BsonBuilder builder = new BsonBuilder(fieldNames);
        expression.accept(builder);
        return builder.result;
    }

    /**
     * Values that are not terms, such as plain numbers inside a filter map, are kept as they are.
     */
    private Object convert(Object value) {
        return value instanceof Expression ? toBson((Expression) value, fieldNames) : value;
    }

    @Override
    public void visitFilter(FilterExpression filter) {
        Document document = new Document();
        for (Object entry : filter.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            String path = e.getKey().toString();
            // Keys that start with $ are operators such as $and or $expr and are not renamed.
            // Other keys are field paths: if the operator strips "o.", then o.qty becomes qty.
            document.append(path.startsWith("$") ? path : fieldNames.apply(path), convert(e.getValue()));
        }
        result = document;
    }

    @Override
    public void visitList(ExpressionList list) {
        List<Object> values = new ArrayList<>();
        for (Expression term : list) values.add(convert(term));
        result = values;
    }

    @Override
    public void visitValue(Expression value) {
        if (value instanceof FieldReference) {
            String name = ((FieldReference) value).getValue();
            // A reference written as "$name" keeps its $ while the rest is renamed, so "$o.qty"
            // becomes "$qty" when the operator strips o.
            result = name.startsWith("$") ? "$" + fieldNames.apply(name.substring(1)) : fieldNames.apply(name);
        } else if (value instanceof ColumnExpression) {
            result = ((ColumnExpression) value).toDocument();
        } else {
            result = value.getValue();
        }
    }
}
