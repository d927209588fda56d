/*
 * Parse-tree node for a member reference that may hold an identifier token, a double-quoted string
 * token or a literal node; each accessor returns the first child of that kind, or null when there
 * is none. In a tree walk it reports entry and exit only to listeners that implement
 * GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A member named by an identifier or literal token, or by a value.
 */
public class FieldAccessContext extends ParserRuleContext {
    public FieldAccessContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * Matches only the lexer's IDENTIFIER type, so a member named by a KEYWORD token returns null
     * here.
     */
    public TerminalNode identifierToken() {
        return getToken(GrammarLexer.IDENTIFIER, 0);
    }

    public TerminalNode literalToken() {
        return getToken(GrammarLexer.STRING, 0);
    }

    public LiteralContext value() {
        return getRuleContext(LiteralContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterFieldAccess(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitFieldAccess(this);
        }
    }
}
