package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Stands where an expression was expected and none was found; it holds the offending token as an
 * error node.
 */
public class ErrorContext extends ParserRuleContext {
    public ErrorContext(ParserRuleContext parent, int invokingState) {
        // This node has no enter or exit call; a walker reports its token through visitErrorNode.
        super(parent, invokingState);
    }
}
