package app.utils;

/**
 * A cursor option given to a shell command has a value of the wrong kind.
 */
public class ShellOptionException extends Exception {

	/**
	 * This is a checked exception; the cause may be null.
	 */
	public ShellOptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
