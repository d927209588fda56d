package t3.eldanex.gui;

/** A hint that names no index of the collection or has the wrong form. */
public class InvalidHintException extends Exception {

    /**
     * Exceptions are Serializable; the fixed ID keeps the serialized form's version stable.
     */
    private static final long serialVersionUID = 1L;

    public InvalidHintException(String message) {
        super(message);
    }
}
