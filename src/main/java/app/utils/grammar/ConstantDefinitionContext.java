/*
 * Parse-tree node for a const statement. It offers no accessors, so its keyword and declarators
 * are read from the child list; during a walk it notifies a GrammarListener on entry and exit.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A const statement: the keyword and its declarators.
 */
public class ConstantDefinitionContext extends ParserRuleContext {
    public ConstantDefinitionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Other listener types get no callback for this node.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterConstantDefinition(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitConstantDefinition(this);
        }
    }
}
