/*
 * Parse-tree node for a name; the parser gives it one NodeContext child holding the consumed
 * token, which is an identifier or, for this, super and a select member's name, a keyword.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A name: one node holding the identifier token.
 */
public class IdentifierContext extends ParserRuleContext {
    public IdentifierContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * Returns the first NodeContext child, or null when none was added; only GrammarListener
     * listeners receive this node's entry and exit.
     */
    public NodeContext node() {
        return getRuleContext(NodeContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterIdentifier(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitIdentifier(this);
        }
    }
}
