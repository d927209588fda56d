package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;

/** [NATURAL] [LEFT [OUTER] | INNER | CROSS] JOIN; each keyword node is null when absent. */
public class JoinOperatorContext extends SqlContext<JoinOperatorContext> {
    /**
     * A keyword check is a null test. OUTER has no node, so LEFT and LEFT OUTER look the same.
     */
    TerminalNode natural, left, inner, cross;

    JoinOperatorContext(Token start) {
        super(start, ParseTreeVisitorBase::visitJoinOperator);
    }

    public TerminalNode naturalKeyword() { return natural; }
    public TerminalNode leftKeyword() { return left; }
    public TerminalNode innerKeyword() { return inner; }
    public TerminalNode crossKeyword() { return cross; }
}
