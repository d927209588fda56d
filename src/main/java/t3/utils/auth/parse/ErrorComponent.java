package t3.utils.auth.parse;

/**
 * An empty name segment standing where the script could not be parsed.
 */
public class ErrorComponent extends NameComponent {
	/**
	 * An error segment has no text, only an offset and the segment before it.
	 */
	public ErrorComponent(int offset, NameComponent parent) {
		super("", offset, parent);
	}
}
