package t3.eldanex.mongodb.querybuilder;

/**
 * How the rows of a query group combine, with the words that start its first and later rows.
 */
enum LogicalOperator {
    AND("Where", "And", "$and"),
    OR("Either", "Or", "$or"),
    NOR("Neither", "Nor", "$nor"),
    ELEM_MATCH("Where", "And", "$elemMatch"),
    /**
     * Shares $elemMatch with ELEM_MATCH; QueryGroup wraps this one in $not. Both need an array
     * field.
     */
    NOT_ELEM_MATCH("Where", "And", "$elemMatch");

    final String firstLabel;
    final String nextLabel;
    final String operator;

    LogicalOperator(String firstLabel, String nextLabel, String operator) {
        this.firstLabel = firstLabel;
        this.nextLabel = nextLabel;
        this.operator = operator;
    }
}
