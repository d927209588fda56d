package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * One element of an array literal.
 */
public class ElementContext extends ParserRuleContext {
    public ElementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * The node of an element that is a bare name; null for any other element.
     */
    public NodeContext getTarget() {
        return getRuleContext(NodeContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Only a GrammarListener gets enterElement and exitElement. Every element calls them,
        // whether or not it is a bare name.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterElement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitElement(this);
        }
    }
}
