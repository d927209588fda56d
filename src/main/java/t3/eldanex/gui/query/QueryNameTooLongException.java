package t3.eldanex.gui.query;

/** A query name longer than a saved query's name may be. */
public class QueryNameTooLongException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so whoever names a query must handle or pass this on.
     */
    public QueryNameTooLongException(String message) {
        super(message);
    }
}
