/*
 * Parse-tree node that closes the input: its accessors read a SEMI token and the end-of-file
 * token, and it dispatches to the Eof listener and visitor callbacks.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EofContext extends ParserRuleContext {
    public TerminalNode getToken12() {
        return getToken(GrammarLexer.SEMI, 0);
    }

    /**
     * Token.EOF is the runtime's end-of-input token type, so this finds the EOF terminal matched
     * into the tree, or null if the node holds none.
     */
    public TerminalNode getEofToken() {
        return getToken(Token.EOF, 0);
    }

    public EofContext(ParserRuleContext parent, int i) {
        super(parent, i);
    }

    @Override
    public int getRuleIndex() {
        // Rule index the runtime uses to name this node, for example when printing the tree; it
        // must agree with the parser's rule table.
        return 82;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).enterEof(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof GrammarListener) {
            ((GrammarListener) listener).exitEof(this);
        }
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof GrammarVisitor) {
            return ((GrammarVisitor) visitor).visitEof(this);
        }
        return visitor.visitChildren(this);
    }
}
