package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the from clause rule, which the shell's parser does not build.
 */
public class FromClauseContext extends ParserRuleContext {
}
