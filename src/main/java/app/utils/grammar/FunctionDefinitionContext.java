/*
 * Parse-tree node that the parser opens when an item starts with the keyword function; its
 * children are the expression parsed from that keyword onward, which holds the declaration, and an
 * optional ';' terminator node. Tree walks report it only to GrammarListener listeners.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A function declared as a statement; it holds the function's declaration.
 */
public class FunctionDefinitionContext extends ParserRuleContext {
    public FunctionDefinitionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterFunctionDefinition(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitFunctionDefinition(this);
        }
    }
}
