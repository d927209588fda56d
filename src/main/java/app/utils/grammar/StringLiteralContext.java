/*
 * String-literal node, built for unterminated strings as well, that reports entry and exit to a
 * GrammarListener; a listener reading its text cannot count on a closing quote.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A quoted string, terminated or not.
 */
public class StringLiteralContext extends ParserRuleContext {
    public StringLiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterStringLiteral(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitStringLiteral(this);
        }
    }
}
