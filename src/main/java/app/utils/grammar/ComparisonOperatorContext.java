package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the comparison operator rule, which the shell's parser does not build.
 */
public class ComparisonOperatorContext extends ParserRuleContext {
}
