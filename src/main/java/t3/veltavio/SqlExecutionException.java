package t3.veltavio;

/** A statement or a metadata read failed on the SQL server. */
public class SqlExecutionException extends Exception {

    public SqlExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
