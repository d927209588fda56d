package t3.utils.query;

import java.util.Arrays;

import org.bson.Document;

/**
 * COUNT, AVG, MIN and MAX; COUNT(*) counts documents, COUNT(field) those where it is not null.
 */
class AggregateFunction extends ColumnExpression {
    private final String name;

    AggregateFunction(String name, Expression argument) {
        super(argument);
        this.name = name;
        if (argument == null ? !name.equals("COUNT") : !isFieldReference(argument)) {
            throw new IllegalArgumentException("argument to " + name + " must be an identifier");
        }
    }

    @Override
    public String getFunctionName() {
        return name;
    }

    @Override
    public Document toDocument() {
        if (name.equals("COUNT")) {
            if (getArgument() == null) return new Document("$sum", 1);
            // $ifNull turns a missing value into null, so $cond adds 0 for missing or null values
            // and 1 for the rest. For example, the values 3, null and missing count as 1.
            Document isNull = new Document("$eq", Arrays.asList(new Document("$ifNull", Arrays.asList("$" + getFieldName(), null)), null));
            return new Document("$sum", new Document("$cond", Arrays.asList(isNull, 0, 1)));
        }
        // Other names map straight to an accumulator: AVG(price) becomes {$avg: "$price"}.
        return new Document("$" + name.toLowerCase(), "$" + getFieldName());
    }
}
