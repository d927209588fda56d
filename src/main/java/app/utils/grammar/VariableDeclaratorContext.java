/*
 * Declarator node used both in var or let statements and inside a function parameter;
 * getIdentifier gives the declared name and the walker reports the node to a GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * A declared name (or pattern) with its optional initializer.
 */
public class VariableDeclaratorContext extends ParserRuleContext {
    public VariableDeclaratorContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * Looks only at direct children and returns the first IdentifierContext, or null when there is
     * none, so callers must check before reading the name.
     */
    public IdentifierContext getIdentifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterVariableDeclarator(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitVariableDeclarator(this);
        }
    }
}
