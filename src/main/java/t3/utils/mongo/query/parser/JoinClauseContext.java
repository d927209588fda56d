/*
 * Groups a FROM source that has joins; SqlParser.fromClause adds children in a fixed order: the
 * first table, then an operator, a table and a constraint for each join.
 */
package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;

/** The first table, then for each join: operator, table, constraint. */
public class JoinClauseContext extends SqlContext<JoinClauseContext> {
    JoinClauseContext(Token start) {
        super(start, ParseTreeVisitorBase::visitJoinClause);
    }

    /**
     * getRuleContext counts only children of the given type, so index 0 is the first table and
     * index i the table after the i-th operator.
     */
    public SelectCoreContext selectCore(int i) { return getRuleContext(SelectCoreContext.class, i); }
    public JoinOperatorContext joinOperator(int i) { return getRuleContext(JoinOperatorContext.class, i); }
    public JoinConstraintContext joinConstraint(int i) { return getRuleContext(JoinConstraintContext.class, i); }
}
