package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the join clause rule, which the shell's parser does not build.
 */
public class JoinClauseContext extends ParserRuleContext {
}
