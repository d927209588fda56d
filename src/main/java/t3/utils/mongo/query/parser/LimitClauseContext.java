package t3.utils.mongo.query.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Token;

/** LIMIT count [OFFSET skip] or LIMIT skip, count: the count comes first either way. */
public class LimitClauseContext extends SqlContext<LimitClauseContext> {
    final List<ExprContext> expressions = new ArrayList<>();

    LimitClauseContext(Token start) {
        super(start, ParseTreeVisitorBase::visitLimitClause);
    }

    /**
     * An index past the list gives null, so an absent second expression reads as null instead of
     * throwing.
     */
    public ExprContext expression(int i) { return i < expressions.size() ? expressions.get(i) : null; }
    public List<ExprContext> expressions() { return expressions; }
}
