package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * One statement; it holds the statement's kind (an expression statement, a block or a keyword statement's parts).
 */
public class StatementContext extends ParserRuleContext {
    public StatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Every statement kind shares this one event pair; listeners tell the kinds apart by the
        // node's children.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterStatement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitStatement(this);
        }
    }
}
