package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A node holding one name token.
 */
public class NodeContext extends ParserRuleContext {
    /**
     * A GrammarListener hears nothing of this node, as it overrides no listener hooks.
     */
    public NodeContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
