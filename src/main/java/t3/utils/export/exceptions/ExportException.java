package t3.utils.export.exceptions;

/** Moving a row or document between a source and a target failed. */
public class ExportException extends Exception {

    public ExportException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause, so its stack trace is not lost.
     */
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
