/*
 * Initializer node shared by declarators and parameters, where it is the default value; it only
 * forwards the walker's enter and exit events to a GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The value that a declarator or parameter is given after "=".
 */
public class VariableInitializerContext extends ParserRuleContext {
    public VariableInitializerContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // The enter hook fires before the initializer's subtree is walked and the exit hook after
        // it, so a listener can bracket everything inside the value.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterVariableInitializer(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitVariableInitializer(this);
        }
    }
}
