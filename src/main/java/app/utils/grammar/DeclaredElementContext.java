package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * What a declaration declares; the parser builds its FunctionElement alternative.
 */
public class DeclaredElementContext extends ParserRuleContext {
    /**
     * Left empty for the FunctionElement alternative, which fills itself with copyFrom.
     */
    public DeclaredElementContext() {
    }

    public DeclaredElementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
