/*
 * Parse-tree node for a bracketed construct: an opening bracket token, an inner content node and a
 * closing bracket token, each looked up among the node's children when asked for. Listeners and
 * visitors reach it through the Bracket enter, exit and visit callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BracketContext extends ParserRuleContext {
    /**
     * Returns the first LBRACKET child, or null if the node holds no such token.
     */
    public TerminalNode getToken5() {
        return getToken(GrammarLexer.LBRACKET, 0);
    }

    public BracketContentContext getInner() {
        return getRuleContext(BracketContentContext.class, 0);
    }

    public TerminalNode getToken6() {
        return getToken(GrammarLexer.RBRACKET, 0);
    }

    public BracketContext(ParserRuleContext parent, int i) {
        super(parent, i);
    }

    @Override
    public int getRuleIndex() {
        return 55;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterBracket(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitBracket(this);
        }
    }

    /**
     * A visitor that is not a GrammarVisitor falls back to visiting the children, so it gets
     * whatever its own child aggregation yields.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitBracket(this);
        }
        return visitor.visitChildren(this);
    }
}
