/*
 * Node for a prefix operator with no accessors of its own; listeners read the operator from its
 * children, and the walker hands the node to a GrammarListener on entry and exit.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The operator token of a prefixed expression.
 */
public class PrefixOperatorContext extends ParserRuleContext {
    public PrefixOperatorContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterPrefixOperator(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitPrefixOperator(this);
        }
    }
}
