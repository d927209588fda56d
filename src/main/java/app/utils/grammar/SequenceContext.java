/*
 * Expression alternative holding several expressions plus one sequence item node; it dispatches to
 * the Sequence callbacks.
 */
package app.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class SequenceContext extends ExpressionContext {
    /**
     * ExpressionContext children in tree order, empty when there are none; the list is raw, so
     * entries need a cast.
     */
    public List getExpressions() {
        return getRuleContexts(ExpressionContext.class);
    }

    public ExpressionContext getExpression(int i) {
        return getRuleContext(ExpressionContext.class, i);
    }

    public SequenceItemContext getSequenceItem() {
        return getRuleContext(SequenceItemContext.class, 0);
    }

    /**
     * copyFrom carries over the parent, children and positions of the generic expression node this
     * alternative replaces.
     */
    public SequenceContext(ExpressionContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterSequence(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitSequence(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitSequence(this);
        }
        return visitor.visitChildren(this);
    }
}
