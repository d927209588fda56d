package app.utils.grammar;

import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The parenthesized arguments of a call: token 7, an optional argument list and token 8.
 */
public class ParametersContext extends ParserRuleContext {
    public ParametersContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * The arguments in source order; empty, not null, for a call without arguments.
     */
    public List<ArgumentContext> argumentList() {
        ArgumentListContext list = getRuleContext(ArgumentListContext.class, 0);
        return list == null ? Collections.emptyList() : list.getRuleContexts(ArgumentContext.class);
    }

    public ArgumentContext argument(int i) {
        List<ArgumentContext> arguments = argumentList();
        // Null, not an exception, when i is past the end: with two arguments, argument(2) is null.
        // A negative i still throws. Each call rebuilds the list.
        return i < arguments.size() ? arguments.get(i) : null;
    }
}
