package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/** One table in FROM: a name with an optional alias, or a form that is not supported. */
public class SelectCoreContext extends SqlContext<SelectCoreContext> {
    /**
     * tableName and tableAlias serve the plain form; when any of the other three is set, the form
     * is not supported.
     */
    ExprContext tableName;
    ExprContext tableAlias;
    ParserRuleContext indexedBy;
    ExprContext tableFunctionName;
    SelectStatementContext selectStatement;

    SelectCoreContext(Token start) {
        super(start, ParseTreeVisitorBase::visitSelectCore);
    }

    public ExprContext tableName() { return tableName; }
    public ExprContext tableAlias() { return tableAlias; }
    public ParserRuleContext indexedBy() { return indexedBy; }
    public ExprContext tableFunctionName() { return tableFunctionName; }
    public SelectStatementContext selectStatement() { return selectStatement; }
}
