package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the default value rule, which the shell's parser does not build.
 */
public class DefaultValueContext extends ParserRuleContext {
}
