package t3.utils.auth.parse;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/**
 * One proposal: its name, kind and signature, its documentation, the text it inserts with the shift
 * of its start (offset) and the cursor's place counted back from the text's end (length).
 */
public class CompletionItem {
	private final String key;
	private final String type;
	private final String signature;
	private final String markdown;
	private final String text;
	private final StyledString styledKey;
	private final int offset;
	private final int length;
	/**
	 * The arguments are null unless set through withArguments.
	 */
	private List arguments;
	private boolean preferred;

	public CompletionItem(String key, String type, String signature, String markdown, String text, StyledString styledKey, int offset, int length) {
		this.key = key;
		this.type = type;
		this.signature = signature;
		this.markdown = markdown;
		this.text = text;
		this.styledKey = styledKey;
		this.offset = offset;
		this.length = length;
	}

	/** A copy that also carries the argument names of an operator. */
	public CompletionItem withArguments(List arguments) {
		// This makes a copy rather than changing this item; the preferred flag carries over too.
		CompletionItem item = new CompletionItem(key, type, signature, markdown, text, styledKey, offset, length);
		item.arguments = arguments;
		item.preferred = preferred;
		return item;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public String getSignature() {
		return signature;
	}

	public String getMarkdown() {
		return markdown;
	}

	public String getText() {
		return text;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public List getArguments() {
		return arguments;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}
}
