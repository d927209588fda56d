/*
 * Expression alternative for a negation written with a bang and parentheses around one inner
 * expression; it exposes those tokens and that expression and dispatches to the Negated callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NegatedContext extends ExpressionContext {
    public TerminalNode getToken117() {
        return getToken(GrammarLexer.BANG, 0);
    }

    public TerminalNode getToken7() {
        return getToken(GrammarLexer.LPAREN, 0);
    }

    /**
     * Typed accessor for the single inner ExpressionContext, returning null if the node holds
     * none; it differs from the runtime's index-based getChild(int).
     */
    public ExpressionContext getChild() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public TerminalNode getToken8() {
        return getToken(GrammarLexer.RPAREN, 0);
    }

    /**
     * copyFrom moves over the parent, children and positions of the generic expression node this
     * alternative replaces.
     */
    public NegatedContext(ExpressionContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterNegated(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitNegated(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitNegated(this);
        }
        return visitor.visitChildren(this);
    }
}
