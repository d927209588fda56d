/*
 * SUM over one field reference, rendered as { $sum: "$field" }; any other argument is rejected on
 * construction.
 */
package t3.utils.query;

import org.bson.Document;

class SumAggregate extends ColumnExpression {
    public SumAggregate(Expression argument) {
        super(argument);
        if (!isFieldReference(argument)) {
            throw new IllegalArgumentException("argument to SUM must be an identifier");
        }
    }

    @Override
    public String getFunctionName() {
        return "SUM";
    }

    @Override
    public Document toDocument() {
        // The "$" prefix makes $sum read the field's values.
        return new Document("$sum", "$" + this.getFieldName());
    }
}
