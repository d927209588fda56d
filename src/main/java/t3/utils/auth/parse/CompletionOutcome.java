package t3.utils.auth.parse;

import java.util.List;

/**
 * The proposals for a cursor: the part of the name typed before the cursor, the whole name there
 * (which an accepted proposal replaces), whether the cursor is inside a string, the cursor offset
 * and the proposals (CompletionItem).
 */
public class CompletionOutcome {
	private final String prefix;
	private final String name;
	private final boolean insideText;
	private final int offset;
	private final List items;

	/**
	 * Each element of items is a CompletionItem, and EditorCompletion casts each one.
	 */
	public CompletionOutcome(String prefix, String name, boolean insideText, int offset, List items) {
		this.prefix = prefix;
		this.name = name;
		this.insideText = insideText;
		this.offset = offset;
		this.items = items;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getName() {
		return name;
	}

	public boolean isInsideText() {
		return insideText;
	}

	public int getOffset() {
		return offset;
	}

	public List getItems() {
		return items;
	}
}
