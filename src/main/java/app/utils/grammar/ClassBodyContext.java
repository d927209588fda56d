package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the class body rule, which the shell's parser does not build.
 */
public class ClassBodyContext extends ParserRuleContext {
}
