package t3.utils.mongo.query.parser;

import org.antlr.v4.runtime.Token;

/** A token where the grammar allows none of its kind. */
public class UnexpectedTokenContext extends SqlContext<UnexpectedTokenContext> {
    /**
     * The node holds just the offending token, so the error points at it alone.
     */
    UnexpectedTokenContext(Token token) {
        super(token, ParseTreeVisitorBase::visitUnexpected);
        add(token);
    }
}
