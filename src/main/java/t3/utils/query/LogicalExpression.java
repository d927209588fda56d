/*
 * Represents an $and or $or style operator as a one-entry filter whose value is its term list,
 * merging nested uses of the same operator.
 */
package t3.utils.query;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LogicalExpression extends CompoundExpression {
    String name;
    ExpressionList terms;

    public LogicalExpression(String key, ExpressionList values) {
        this.name = key;
        // name must be set first, because flattenTerms compares nested names against it.
        this.terms = this.flattenTerms(values);
        this.setField(FieldPath.of(key), this.terms);
    }

    // terms using the same operator are lifted into this level
    public ExpressionList flattenTerms(ExpressionList terms) {
        ExpressionList finalTerms = new ExpressionList();

        // Example: $and over [$and[a, b], c] gives [a, b, c], while a nested $or stays one term;
        // one level suffices because nested expressions flattened their own terms when built.
        for (Expression term : terms) {
            if (term instanceof LogicalExpression) {
                LogicalExpression nested = (LogicalExpression) term;
                if (Objects.equals(nested.name, this.name)) {
                    for (Expression t : nested.terms) {
                        finalTerms.append(t);
                    }
                    continue;
                }
                finalTerms.append(term);
                continue;
            }
            finalTerms.append(term);
        }

        return finalTerms;
    }

    public List toList() {
        // Each term is cast to FilterExpression, so a non-filter term throws ClassCastException.
        return (List) this.terms.stream().map(FilterExpression.class::cast).collect(Collectors.toList());
    }
}
