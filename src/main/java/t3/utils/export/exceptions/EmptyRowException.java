package t3.utils.export.exceptions;

/** The row gave no field at all. */
public class EmptyRowException extends ExportException {

    public EmptyRowException(String message) {
        // Carries only a message, as there is no underlying failure to keep.
        super(message);
    }
}
