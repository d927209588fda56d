package t3.utils.shell.auth;

/**
 * The result of a script run in the shell: whether it ran without error, and what it printed.
 */
public final class ScopeSelectorDialog {
	/** How a run ended. */
	public enum Status {
		SUCCESS, FAILURE;

		public boolean isSuccess() {
			return this == SUCCESS;
		}
	}

	private final Status status;
	private final String text;

	/**
	 * The text is the shell's output after a run, or a short message when the run failed to start,
	 * timed out or was interrupted.
	 */
	public ScopeSelectorDialog(Status status, String text) {
		this.status = status;
		this.text = text;
	}

	public Status getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}
}
