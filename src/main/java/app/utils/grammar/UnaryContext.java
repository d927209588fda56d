/*
 * Expression alternative that wraps a single operand node and dispatches to the Unary callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class UnaryContext extends ExpressionContext {
    /**
     * Returns the first OperandContext child, or null; during a walk, the operand's own callbacks
     * nest inside enterUnary and exitUnary.
     */
    public OperandContext getOperand() {
        return getRuleContext(OperandContext.class, 0);
    }

    public UnaryContext(ExpressionContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterUnary(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitUnary(this);
        }
    }

    /**
     * A visitor that is not a GrammarVisitor gets visitChildren, which goes on into the operand.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitUnary(this);
        }
        return visitor.visitChildren(this);
    }
}
