/*
 * Parameter-list node: getParameters gathers the ParameterContext children in source order, and
 * the walker reports entry and exit to a GrammarListener.
 */
package app.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The parameters of a function declaration, between tokens 7 and 8.
 */
public class ParameterListContext extends ParserRuleContext {
    public ParameterListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * Only direct ParameterContext children are collected; a function with no parameters yields an
     * empty list rather than null, so callers can iterate without a check.
     */
    public List<ParameterContext> getParameters() {
        return getRuleContexts(ParameterContext.class);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterParameterList(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitParameterList(this);
        }
    }
}
