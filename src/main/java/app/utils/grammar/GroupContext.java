/*
 * Expression alternative built when the parser takes the group form: it holds any number of
 * sub-expressions and three terminals looked up by token type, and dispatches to the Group
 * callbacks.
 */
package app.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class GroupContext extends ExpressionContext {
    /**
     * All ExpressionContext children in tree order, empty when there are none; getExpression(i)
     * returns the i-th of them, or null past the end.
     */
    public List getExpressions() {
        return getRuleContexts(ExpressionContext.class);
    }

    public ExpressionContext getExpression(int i) {
        return getRuleContext(ExpressionContext.class, i);
    }

    /**
     * These three look up token types by literal number instead of a named lexer constant; each
     * returns null when that token is absent.
     */
    public TerminalNode getToken25() {
        return getToken(25, 0);
    }

    public TerminalNode getToken26() {
        return getToken(26, 0);
    }

    public TerminalNode getToken27() {
        return getToken(27, 0);
    }

    /**
     * copyFrom takes over the parent, children and source positions of the generic expression node
     * this alternative replaces; the rule index is inherited from ExpressionContext, since it is
     * not overridden here.
     */
    public GroupContext(ExpressionContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterGroup(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitGroup(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitGroup(this);
        }
        return visitor.visitChildren(this);
    }
}
