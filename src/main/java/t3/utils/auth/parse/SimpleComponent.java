package t3.utils.auth.parse;

/**
 * A name segment that is a plain name.
 */
public class SimpleComponent extends NameComponent {
	public SimpleComponent(String name, int offset, NameComponent parent) {
		super(name, offset, parent);
	}

	/** An empty name at the position, with no parent. */
	public static SimpleComponent atPosition(int position) {
		// An empty name that stands at the position.
		return new SimpleComponent("", position, null);
	}

	public static SimpleComponent fromText(String text, int offset) {
		// Unlike the constructor, this sets no parent, so the text is a first segment.
		return new SimpleComponent(text, offset, null);
	}

	@Override
	public String toString() {
		// Gives only the name, with no offset.
		return getName();
	}
}
