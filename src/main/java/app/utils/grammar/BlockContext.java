/*
 * Parse-tree node for a block of statements. It reports its entry and exit to a GrammarListener
 * during a walk and has no accessors, so its statements are reached through the generic child
 * list.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Statements between tokens 9 and 11.
 */
public class BlockContext extends ParserRuleContext {
    public BlockContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // A listener of any other type gets no callback here.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterBlock(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitBlock(this);
        }
    }
}
