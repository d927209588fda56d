/*
 * Parse-tree node for the argument list of a call. During a tree walk, enterRule and exitRule
 * forward to the GrammarListener methods for argument lists.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The arguments of a call, separated by token 13.
 */
public class ArgumentListContext extends ParserRuleContext {
    public ArgumentListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Only a GrammarListener is notified; other listeners pass over this node without a
        // callback.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterArgumentList(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitArgumentList(this);
        }
    }
}
