package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the return statement rule, which the shell's parser does not build.
 */
public class ReturnStatementContext extends ParserRuleContext {
}
