/*
 * Parse-tree node holding the expressions of an index access; it defines no enterRule or exitRule
 * of its own.
 */
package app.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The expressions of an index access, between tokens 5 and 6.
 */
public class ArgumentsContext extends ParserRuleContext {
    public ArgumentsContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    public List<ExpressionContext> expressions() {
        // All ExpressionContext children in order, or an empty list when there are none.
        return getRuleContexts(ExpressionContext.class);
    }

    public ExpressionContext expression(int i) {
        // The i-th expression child, or null when there is no such child.
        return getRuleContext(ExpressionContext.class, i);
    }
}
