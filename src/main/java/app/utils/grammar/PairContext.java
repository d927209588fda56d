/*
 * Access alternative for a key followed by a value in parentheses: it offers the key, both
 * parenthesis tokens and the value node, and dispatches to the Pair callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PairContext extends AccessContext {
    /**
     * Key and value are separate rule children, each null when absent, so code reading a pair
     * should check both.
     */
    public PairKeyContext getKey() {
        return getRuleContext(PairKeyContext.class, 0);
    }

    public TerminalNode getToken7() {
        return getToken(GrammarLexer.LPAREN, 0);
    }

    public TerminalNode getToken8() {
        return getToken(GrammarLexer.RPAREN, 0);
    }

    public PairValueContext getValue() {
        return getRuleContext(PairValueContext.class, 0);
    }

    /**
     * Built from the generic AccessContext; copyFrom carries over its parent, children and source
     * positions.
     */
    public PairContext(AccessContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterPair(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitPair(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitPair(this);
        }
        return visitor.visitChildren(this);
    }
}
