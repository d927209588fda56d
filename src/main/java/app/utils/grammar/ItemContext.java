/*
 * Parse-tree node for one top-level item of a script. It gives typed access to whichever
 * definition, end-of-input node or keyword token it contains and dispatches to the Item callbacks.
 * Each accessor returns the first child of its kind or null, so callers test them for null to
 * learn which form was parsed.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ItemContext extends ParserRuleContext {
    public TypeDefinitionContext getTypeDefinition() {
        return getRuleContext(TypeDefinitionContext.class, 0);
    }

    /**
     * An item can hold an Eof node in place of a definition, so code reading items should not
     * assume one of the definition getters returns a value.
     */
    public EofContext getEof() {
        return getRuleContext(EofContext.class, 0);
    }

    public FunctionDefinitionContext getFunctionDefinition() {
        return getRuleContext(FunctionDefinitionContext.class, 0);
    }

    public ConstantDefinitionContext getConstantDefinition() {
        return getRuleContext(ConstantDefinitionContext.class, 0);
    }

    public VariableDefinitionContext getVariableDefinition() {
        return getRuleContext(VariableDefinitionContext.class, 0);
    }

    /**
     * Reads the KEYWORD terminal; null means the item has none.
     */
    public TerminalNode getToken131() {
        return getToken(GrammarLexer.KEYWORD, 0);
    }

    public ItemContext(ParserRuleContext parent, int i) {
        super(parent, i);
    }

    @Override
    public int getRuleIndex() {
        // Rule index used by the runtime to name this node; it must stay matched with the parser's
        // rule table.
        return 6;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterItem(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitItem(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitItem(this);
        }
        return visitor.visitChildren(this);
    }
}
