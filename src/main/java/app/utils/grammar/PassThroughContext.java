package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the pass-through rule, which the shell's parser does not build.
 */
public class PassThroughContext extends ParserRuleContext {
}
