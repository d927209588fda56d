package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the logical and rule, which the shell's parser does not build.
 */
public class LogicalAndContext extends ParserRuleContext {
}
