/*
 * Access alternative for a tag selection: a select target, a colon token, a hash token and an
 * identifier naming the tag. On top of the plain accessors, node() reaches the identifier's node
 * in one step and selectorToken() gives a readable name for the hash token. It dispatches to the
 * Select callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SelectContext extends AccessContext {
    /**
     * Each accessor returns the first child of its kind, or null when the node holds none.
     */
    public SelectTargetContext getSelectTarget() {
        return getRuleContext(SelectTargetContext.class, 0);
    }

    public TerminalNode getToken16() {
        return getToken(GrammarLexer.COLON, 0);
    }

    public TerminalNode getToken30() {
        return getToken(GrammarLexer.HASH, 0);
    }

    public IdentifierContext getIdentifier() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    /**
     * The node of the tag's name; null while the name is missing.
     */
    public NodeContext node() {
        IdentifierContext identifier = getIdentifier();
        // Checks the identifier first, so callers get null instead of a NullPointerException from
        // calling node() on a missing identifier.
        return identifier == null ? null : identifier.node();
    }

    /**
     * The one-character token that marks the tag, token 30.
     */
    public TerminalNode selectorToken() {
        // Delegates to getToken30, which reads the HASH token; null when that token is absent.
        return getToken30();
    }

    public SelectContext(AccessContext context) {
        copyFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterSelect(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitSelect(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitSelect(this);
        }
        return visitor.visitChildren(this);
    }
}
