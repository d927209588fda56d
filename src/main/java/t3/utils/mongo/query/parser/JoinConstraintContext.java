package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;

/** The ON condition of a join; present, possibly empty, after every joined table. */
public class JoinConstraintContext extends SqlContext<JoinConstraintContext> {
    /**
     * May be null; the node is kept so joinConstraint(i) lines up with joinOperator(i).
     */
    ExprContext expression;

    JoinConstraintContext(Token start) {
        super(start, ParseTreeVisitorBase::visitJoinConstraint);
    }

    public ExprContext expression() { return expression; }
}
