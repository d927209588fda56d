package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The expression rule. The parser builds one of its alternatives (Unary, Prefixed, Selector, Call,
 * Sequence, ...), each taking over a generic expression context with copyFrom.
 */
public class ExpressionContext extends ParserRuleContext {
    /**
     * The alternatives start from this constructor, then take over the generic node's fields with
     * copyFrom.
     */
    public ExpressionContext() {
    }

    public ExpressionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
