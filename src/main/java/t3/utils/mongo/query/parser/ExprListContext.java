/*
 * Holds a SELECT's result columns in written order; SqlParser.exprList fills the list, and
 * accepting the node calls visitExprListNode.
 */
package t3.utils.mongo.query.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Token;

/** The result columns of a SELECT. */
public class ExprListContext extends SqlContext<ExprListContext> {
    final List<ResultColumnContext> columns = new ArrayList<>();

    ExprListContext(Token start) {
        super(start, ParseTreeVisitorBase::visitExprListNode);
    }

    public List<ResultColumnContext> resultColumns() { return columns; }
}
