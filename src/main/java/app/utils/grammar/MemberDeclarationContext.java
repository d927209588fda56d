package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the member declaration rule, which the shell's parser does not build.
 */
public class MemberDeclarationContext extends ParserRuleContext {
}
