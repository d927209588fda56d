package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the throw statement rule, which the shell's parser does not build.
 */
public class ThrowStatementContext extends ParserRuleContext {
}
