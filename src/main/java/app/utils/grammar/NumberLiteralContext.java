package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the number literal rule, which the shell's parser does not build.
 */
public class NumberLiteralContext extends ParserRuleContext {
}
