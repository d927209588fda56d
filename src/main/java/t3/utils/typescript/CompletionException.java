package t3.utils.typescript;

/**
 * The script's own proposals could not be computed.
 */
public class CompletionException extends Exception {
	/**
	 * The cause keeps the underlying error.
	 */
	public CompletionException(String message, Throwable cause) {
		super(message, cause);
	}
}
