/*
 * Node for a var or let statement with no accessors of its own; its declarators are reached
 * through the children list, and the walker reports entry and exit to a GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A var or let statement: the keyword and its declarators.
 */
public class VariableDefinitionContext extends ParserRuleContext {
    public VariableDefinitionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // ParseTreeWalker walks depth first, so this enter hook runs before those of the
        // declarators and the exit hook after all of them.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterVariableDefinition(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitVariableDefinition(this);
        }
    }
}
