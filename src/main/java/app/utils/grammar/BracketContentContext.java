/*
 * Parse-tree node for what stands between the brackets of an array literal. It has no accessors
 * and only forwards walk entry and exit to the matching GrammarListener methods.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * What stands between the brackets of an array literal.
 */
public class BracketContentContext extends ParserRuleContext {
    public BracketContentContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // The instanceof check skips listeners that are not GrammarListener, so no cast can fail.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterBracketContent(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitBracketContent(this);
        }
    }
}
