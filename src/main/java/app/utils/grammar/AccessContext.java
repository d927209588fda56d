package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The member rule of an object literal; the parser builds its Pair or Select alternative.
 */
public class AccessContext extends ParserRuleContext {
    /**
     * Left empty for the Pair and Select alternatives, which fill themselves with copyFrom.
     */
    public AccessContext() {
    }

    public AccessContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
