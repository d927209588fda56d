package t3.utils.mongo.query.parser;

import java.util.function.BiFunction;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * A node of the SQL parse tree; accept hands it to the matching method of a ParseTreeVisitorBase.
 */
public abstract class SqlContext<C extends SqlContext<C>> extends ParserRuleContext {
    private final BiFunction<ParseTreeVisitorBase, C, Object> dispatch;

    protected SqlContext(Token start, BiFunction<ParseTreeVisitorBase, C, Object> dispatch) {
        // start and stop both begin at the first token; each added child moves stop forward, so
        // the node's extent grows with its children.
        this.start = start;
        this.stop = start;
        this.dispatch = dispatch;
    }

    /** Adds a child node and extends this node's text to cover it. */
    public <T extends ParserRuleContext> T add(T child) {
        // A null child is ignored and returned, so optional parts can be passed straight through.
        if (child != null) {
            addAnyChild(child);
            child.setParent(this);
            // A child without a stop token leaves this node's end where it was.
            if (child.getStop() != null) stop = child.getStop();
        }
        return child;
    }

    public TerminalNode add(Token token) {
        TerminalNodeImpl node = new TerminalNodeImpl(token);
        addAnyChild(node);
        node.setParent(this);
        stop = token;
        return node;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The cast to C holds because each subclass names itself as C; other visitor types get a
        // plain walk over the children.
        if (visitor instanceof ParseTreeVisitorBase) return (T) dispatch.apply((ParseTreeVisitorBase) visitor, (C) this);
        return visitor.visitChildren(this);
    }
}
