package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The key of an object member: a name, a string or number, or a computed expression.
 */
public class PairKeyContext extends ParserRuleContext {
    public PairKeyContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Other listeners are passed over; only a GrammarListener gets enterPairKey, before any
        // child of the key is visited.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterPairKey(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitPairKey(this);
        }
    }
}
