package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Root of a parsed script: its items, the last of which holds the end of the input.
 */
public class ScriptContext extends ParserRuleContext {
    public ScriptContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // As the root, this node's enter event comes first in a walk from parser.script() and its
        // exit event last.
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterScript(this);
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitScript(this);
        }
    }
}
