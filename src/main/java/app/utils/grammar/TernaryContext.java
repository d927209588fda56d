package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the ternary rule, which the shell's parser does not build.
 */
public class TernaryContext extends ParserRuleContext {
}
