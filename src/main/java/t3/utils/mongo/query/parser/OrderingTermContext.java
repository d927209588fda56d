/*
 * One ORDER BY term built by SqlParser.selectStatement; descending is true only when the written
 * keyword is DESC, otherwise ascending is implied.
 */
package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;

/** expression [ASC | DESC] in ORDER BY. */
public class OrderingTermContext extends SqlContext<OrderingTermContext> {
    ExprContext expression;
    boolean descending;

    OrderingTermContext(Token start) {
        super(start, ParseTreeVisitorBase::visitOrderingTerm);
    }

    public ExprContext expression() { return expression; }
    public boolean isDescending() { return descending; }
}
