/*
 * Parse-tree node holding a run of elements, reachable as a list or by position, with listener and
 * visitor dispatch for the List callbacks.
 */
package app.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ListContext extends ParserRuleContext {
    /**
     * Returns an empty list rather than null when no element was parsed, so callers can iterate
     * without a check; the list is raw, so entries need a cast to ElementContext.
     */
    public List getElements() {
        return getRuleContexts(ElementContext.class);
    }

    /**
     * The index counts only element children, so getElement(0) is the first element even if tokens
     * come before it; an index out of range gives null.
     */
    public ElementContext getElement(int i) {
        return getRuleContext(ElementContext.class, i);
    }

    public ListContext(ParserRuleContext parent, int i) {
        super(parent, i);
    }

    @Override
    public int getRuleIndex() {
        return 4;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterList(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitList(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitList(this);
        }
        return visitor.visitChildren(this);
    }
}
