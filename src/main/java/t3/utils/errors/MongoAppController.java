package t3.utils.errors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * An error in a query the user typed, with the part of the text it points at.
 */
public class MongoAppController extends RuntimeException {
    private final String source;
    /**
     * Not serialized, so after deserialization the context is null: getOffset gives -1 and the
     * message has no position.
     */
    private transient ParserRuleContext context;
    private final String detail;

    public MongoAppController(String source, ParserRuleContext context, String message) {
        this(source, context, null, message, null);
    }

    /**
     * @param detail an optional hint shown after the message
     */
    public MongoAppController(String source, ParserRuleContext context, String detail, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
        this.context = context;
        this.detail = detail;
    }

    public void setContext(ParserRuleContext context) {
        this.context = context;
    }

    public ParserRuleContext getContext() {
        return context;
    }

    public String getSource() {
        return source;
    }

    /** Character offset in the source where the problem starts, or -1. */
    public int getOffset() {
        Token start = context == null ? null : context.getStart();
        // ANTLR's start index is a 0-based character offset into the whole source.
        return start == null ? -1 : start.getStartIndex();
    }

    @Override
    public String getMessage() {
        Token start = context == null ? null : context.getStart();
        // ANTLR's lines count from 1 but its column from 0, hence the +1; e.g. position 4 is shown
        // as column 5.
        String where = start == null ? "" : " (line " + start.getLine() + ", column " + (start.getCharPositionInLine() + 1) + ")";
        // The detail goes on its own line after the message and position.
        return super.getMessage() + where + (detail == null ? "" : "\n" + detail);
    }
}
