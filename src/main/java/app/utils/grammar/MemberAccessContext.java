package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An operand made of a primary (a name, literal, object, array, function or parenthesized
 * expression) and the member accesses, index accesses and calls that follow it.
 */
public class MemberAccessContext extends OperandContext {
    /**
     * The listener hooks come from OperandContext, so a walk reports this node as an operand.
     */
    public MemberAccessContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
