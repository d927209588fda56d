/*
 * Parse-tree node for comma-separated expressions used as a statement. It has no accessors and
 * only forwards walk entry and exit to the GrammarListener methods for expression statements.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Expressions, separated by commas, used as a statement.
 */
public class ExpressionStatementContext extends ParserRuleContext {
    public ExpressionStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener that is not a GrammarListener gets no callback.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterExpressionStatement(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitExpressionStatement(this);
        }
    }
}
