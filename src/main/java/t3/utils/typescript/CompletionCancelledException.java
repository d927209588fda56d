package t3.utils.typescript;

/**
 * Computing the script's own proposals was cancelled.
 */
public class CompletionCancelledException extends Exception {
	/**
	 * A checked exception, so callers handle a cancelled computation apart from a failed one.
	 */
	public CompletionCancelledException(String message) {
		super(message);
	}
}
