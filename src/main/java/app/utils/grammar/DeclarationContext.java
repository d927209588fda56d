/*
 * Expression alternative for a function. It takes over a generic expression node through copyFrom,
 * exposes the declared element, and forwards walk events to a GrammarListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Expression alternative: a function, declared or used as a value.
 */
public class DeclarationContext extends ExpressionContext {
    public DeclarationContext(ExpressionContext context) {
        // copyFrom takes the parent, invoking state, start and stop tokens and children of the
        // generic context, so this node can stand in its place in the tree.
        copyFrom(context);
    }

    public DeclaredElementContext getDeclared() {
        // The first DeclaredElementContext child, or null when there is none.
        return getRuleContext(DeclaredElementContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterDeclaration(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitDeclaration(this);
        }
    }
}
