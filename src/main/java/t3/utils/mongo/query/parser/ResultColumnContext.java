/*
 * One SELECT result column: for '*' all three fields stay null, for table.* only tableName is set,
 * otherwise expression and, when written, columnAlias.
 */
package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;

/** *, table.* or an expression with an optional alias. */
public class ResultColumnContext extends SqlContext<ResultColumnContext> {
    ExprContext tableName, expression, columnAlias;

    ResultColumnContext(Token start) {
        super(start, ParseTreeVisitorBase::visitResultColumnNode);
    }

    public ExprContext tableName() { return tableName; }
    public ExprContext expression() { return expression; }
    public ExprContext columnAlias() { return columnAlias; }
}
