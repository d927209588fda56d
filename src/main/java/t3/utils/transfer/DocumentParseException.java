/*
 * Unchecked exception signalling that a document could not be parsed.
 */
package t3.utils.transfer;

/**
 * Thrown when a document cannot be parsed 
 */
public class DocumentParseException extends RuntimeException {

    public DocumentParseException(String msg) {
        this(msg, null);
    }

    /**
     * Reuses the cause's message; a null cause throws NullPointerException.
     */
    public DocumentParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public DocumentParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
