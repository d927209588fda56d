/*
 * Parse-tree node for a literal; when a ParseTreeWalker enters or leaves it, the node hands itself
 * to the matching GrammarListener hook.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A number, true, false, null, undefined or template literal.
 */
public class LiteralContext extends ParserRuleContext {
    public LiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Any other kind of listener gets no callback here, so a plain ParseTreeListener sees this
        // node only through enterEveryRule and exitEveryRule.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterLiteral(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitLiteral(this);
        }
    }
}
