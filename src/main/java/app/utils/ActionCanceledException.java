package app.utils;

/**
 * An exception indicating that an action was aborted by the user.
 */
public class ActionCanceledException extends Exception {

	public ActionCanceledException(String message) {
		super(message);
	}

	/**
	 * Uses a fixed default message for a plain user cancellation.
	 */
	public ActionCanceledException() {
		super("Action is canceled by user");
	}

}
