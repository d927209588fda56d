package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An object literal: its members between tokens 9 and 11.
 */
public class BraceContext extends ParserRuleContext {
    /**
     * There are no listener hooks, so walkers get no callback for the object literal itself.
     */
    public BraceContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
