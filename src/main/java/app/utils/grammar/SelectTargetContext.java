package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The key of an object member whose value is a tag (token 30 and a name).
 */
public class SelectTargetContext extends ParserRuleContext {
    public SelectTargetContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A generic listener still gets enterEveryRule from the walker, but no select-target
        // event.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterSelectTarget(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitSelectTarget(this);
        }
    }
}
