/*
 * Parse-tree node for a statement terminator whose only accessor reads a SEMI token; it dispatches
 * to the Terminator callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TerminatorContext extends ParserRuleContext {
    /**
     * Null when the node holds no SEMI child.
     */
    public TerminalNode getToken12() {
        return getToken(GrammarLexer.SEMI, 0);
    }

    public TerminatorContext(ParserRuleContext parent, int i) {
        super(parent, i);
    }

    @Override
    public int getRuleIndex() {
        // Rule index the runtime uses to name this node; it must stay matched with the parser's
        // rule table.
        return 18;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterTerminator(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitTerminator(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitTerminator(this);
        }
        return visitor.visitChildren(this);
    }
}
