/*
 * Node for one function parameter; the walker reports it to a GrammarListener, and getDeclarator
 * exposes the declarator that holds the parameter's name and any default value.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * One parameter of a function declaration.
 */
public class ParameterContext extends ParserRuleContext {
    public ParameterContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * First direct VariableDeclaratorContext child, or null when there is none; callers reach the
     * parameter's name through its getIdentifier.
     */
    public VariableDeclaratorContext getDeclarator() {
        return getRuleContext(VariableDeclaratorContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterParameter(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitParameter(this);
        }
    }
}
