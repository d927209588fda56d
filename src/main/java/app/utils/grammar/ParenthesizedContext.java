/*
 * Labeled alternative of the expression rule for parenthesized expressions; it takes over a
 * generic ExpressionContext and reports itself to a GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Expression alternative: expressions between tokens 7 and 8.
 */
public class ParenthesizedContext extends ExpressionContext {
    /**
     * copyFrom carries over the parent, invoking state, start and stop tokens and children of the
     * generic context, so this node can stand in its place in the tree.
     */
    public ParenthesizedContext(ExpressionContext context) {
        copyFrom(context);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterParenthesized(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitParenthesized(this);
        }
    }
}
