package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the join condition rule, which the shell's parser does not build.
 */
public class JoinConditionContext extends ParserRuleContext {
}
