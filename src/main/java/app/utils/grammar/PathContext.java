package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node of the path rule, which the shell's parser does not build.
 */
public class PathContext extends ParserRuleContext {
    public ElementContext getElement() {
        // The first element child, or null when there is none.
        return getRuleContext(ElementContext.class, 0);
    }
}
