package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Expression alternative for a member access: the receiver, token 18, an optional token 30 and the
 * member's qualified name (missing while it is still being typed).
 */
public class SelectorContext extends ExpressionContext {
    public SelectorContext(ExpressionContext context) {
        copyFrom(context);
    }

    public ParserRuleContext receiver() {
        // The first rule child, which is the receiver since it precedes the selector token; null
        // if there is no rule child.
        return getRuleContext(ParserRuleContext.class, 0);
    }

    public QualifiedNameContext qualifiedName() {
        return getRuleContext(QualifiedNameContext.class, 0);
    }
}
