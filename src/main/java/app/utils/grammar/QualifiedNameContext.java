package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The name after the selector token of a member access.
 */
public class QualifiedNameContext extends ParserRuleContext {
    public QualifiedNameContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    public NodeContext node() {
        // Null when the name is not a plain node child; look at member() for the literal form.
        return getRuleContext(NodeContext.class, 0);
    }

    /**
     * A member given by a literal rather than a name; null when the name is a plain node.
     */
    public FieldAccessContext member() {
        return getRuleContext(FieldAccessContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Fires before the name's own children, so a listener sees the qualified name before its
        // node or member.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterQualifiedName(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitQualifiedName(this);
        }
    }
}
