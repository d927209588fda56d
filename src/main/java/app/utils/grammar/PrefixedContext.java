/*
 * Expression alternative made of a prefix operator and an operand expression. Besides the plain
 * accessors, it offers a receiver lookup that skips the operator and a lookup of the parameters
 * node for the call form. It dispatches to the Prefixed callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class PrefixedContext extends ExpressionContext {
    /**
     * First ExpressionContext child; receiver usually finds the same node, but it accepts any
     * non-operator rule child, so a different rule node placed earlier would be returned instead.
     */
    public ExpressionContext getChild() {
        return getRuleContext(ExpressionContext.class, 0);
    }

    public PrefixOperatorContext getOperator() {
        return getRuleContext(PrefixOperatorContext.class, 0);
    }

    /**
     * The callee when this is a call: the first rule child that is not the operator.
     */
    public ParserRuleContext receiver() {
        // Scans children in order, skipping terminal tokens and the operator: for children
        // [operator, expression] it returns the expression, and with only the operator and tokens
        // it returns null.
        for (ParseTree child : children) {
            if (child instanceof ParserRuleContext && !(child instanceof PrefixOperatorContext)) {
                return (ParserRuleContext) child;
            }
        }
        return null;
    }

    /**
     * The call's arguments; null when this is not a call.
     */
    public ParametersContext parameters() {
        // getRuleContext gives the first ParametersContext child, so a prefixed expression without
        // one yields null.
        return getRuleContext(ParametersContext.class, 0);
    }

    public PrefixedContext(ExpressionContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterPrefixed(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitPrefixed(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitPrefixed(this);
        }
        return visitor.visitChildren(this);
    }
}
