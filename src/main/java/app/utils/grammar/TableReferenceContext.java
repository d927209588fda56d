package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the table reference rule, which the shell's parser does not build.
 */
public class TableReferenceContext extends ParserRuleContext {
}
