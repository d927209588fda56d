/*
 * Labeled declared-element node for a function, built inside a function declaration expression:
 * its first MethodDeclarationContext child is the signature, and the block that follows is the
 * body.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The function kind of declared element: its signature and its body.
 */
public class FunctionElementContext extends DeclaredElementContext {
    public FunctionElementContext(DeclaredElementContext context) {
        // copyFrom takes the parent and invoking state from the throwaway generic context, so the
        // parser's open call can still attach this node under the current one.
        copyFrom(context);
    }

    public MethodDeclarationContext getSignature() {
        return getRuleContext(MethodDeclarationContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterFunctionElement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitFunctionElement(this);
        }
    }
}
