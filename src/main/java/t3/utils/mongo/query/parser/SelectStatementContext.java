/*
 * Holds one parsed SELECT, filled by SqlParser.selectStatement, which also adds each part as a
 * child so the node's token range covers the statement. Optional clauses stay null when absent,
 * and the GROUP BY and ORDER BY lists stay empty.
 */
package t3.utils.mongo.query.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/** SELECT columns FROM source [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT]. */
public class SelectStatementContext extends SqlContext<SelectStatementContext> {
    ExprListContext columns;
    ParserRuleContext from;
    ExprContext where;
    /**
     * Non-empty only after GROUP BY; the parser reads HAVING only in that case, so having can be
     * set only when this list is.
     */
    final List<ExprContext> groupBy = new ArrayList<>();
    ExprContext having;
    final List<OrderingTermContext> orderBy = new ArrayList<>();
    LimitClauseContext limit;

    SelectStatementContext(Token start) {
        super(start, ParseTreeVisitorBase::visitSelectStatement);
    }

    public ExprListContext exprList() { return columns; }
    /** A JoinClauseContext or a SelectCoreContext. */
    public ParserRuleContext fromClause() { return from; }
    public ExprContext whereExpression() { return where; }
    public List<ExprContext> groupByExpressions() { return groupBy; }
    public ExprContext havingExpression() { return having; }
    public List<OrderingTermContext> orderingTerms() { return orderBy; }
    public LimitClauseContext limitClause() { return limit; }
}
