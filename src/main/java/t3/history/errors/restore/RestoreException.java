package t3.history.errors.restore;

/** The collection history could not be read, written or restored. */
public class RestoreException extends Exception {

    public RestoreException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying I/O or parse failure as the cause, so the reason stays visible.
     */
    public RestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
