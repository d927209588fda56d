package t3.eldanex.gui.index;

/**
 * An index build that the server accepted but that did not give the index asked for; the code
 * tells the case apart.
 */
public class IndexBuildException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the message so callers can tell the cases apart by it.
	 */
	private final int code;

	public IndexBuildException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
