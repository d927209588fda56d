package t3.utils.export.exceptions;

/** The row is left out (a value of it could not be converted). */
public class SkipRowException extends ExportException {

    public SkipRowException(String message, Throwable cause) {
        // The cause is the failure that made the row be left out.
        super(message, cause);
    }
}
