/*
 * Unary-operand node that MemberAccessContext extends without overriding these hooks, so
 * enterOperand and exitOperand also fire for member-access operands.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The operand of a unary expression.
 */
public class OperandContext extends ParserRuleContext {
    public OperandContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Only a GrammarListener is notified; other listeners are skipped without error.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterOperand(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitOperand(this);
        }
    }
}
