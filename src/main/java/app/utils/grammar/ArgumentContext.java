/*
 * Parse-tree node for one call argument: it exposes the argument's expression and reports its
 * entry and exit to a GrammarListener during a tree walk.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * One argument of a call.
 */
public class ArgumentContext extends ParserRuleContext {
    public ArgumentContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    public ExpressionContext expression() {
        // The first ExpressionContext child, or null when the argument has none.
        return getRuleContext(ExpressionContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener that is not a GrammarListener gets no callback for this node.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterArgument(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitArgument(this);
        }
    }
}
