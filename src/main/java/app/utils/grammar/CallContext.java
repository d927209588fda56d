package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Expression alternative for an index access: the receiver and its arguments between tokens 5
 * and 6.
 */
public class CallContext extends ExpressionContext {
    public CallContext(ExpressionContext context) {
        // copyFrom takes over the parent, children and tokens of the generic expression.
        copyFrom(context);
    }

    public ParserRuleContext receiver() {
        // The first rule child of any type. If no receiver comes before the arguments, this
        // returns the arguments node.
        return getRuleContext(ParserRuleContext.class, 0);
    }

    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0);
    }
}
