/*
 * Function-signature node whose accessors pull the name and parameter list out of its children,
 * and which reports itself to a GrammarListener as the walker enters and leaves it.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The signature of a function: the function keyword, its optional name and its parameter list.
 */
public class MethodDeclarationContext extends ParserRuleContext {
    public MethodDeclarationContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * First direct IdentifierContext child, or null when the signature has none, so callers must
     * check before reading the name.
     */
    public IdentifierContext getIdentifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    /**
     * First direct ParameterListContext child, or null if the parser attached none.
     */
    public ParameterListContext getParameterList() {
        return getRuleContext(ParameterListContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterMethodDeclaration(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitMethodDeclaration(this);
        }
    }
}
