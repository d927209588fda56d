/*
 * Object-member value node that reports entry and exit to a GrammarListener during a tree walk; it
 * has no child accessors, so listeners reach the value through the generic children list.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The value of an object member.
 */
public class PairValueContext extends ParserRuleContext {
    public PairValueContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener that is not a GrammarListener gets nothing from this node.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterPairValue(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitPairValue(this);
        }
    }
}
