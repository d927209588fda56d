package t3.utils.auth.parse;

/**
 * The text a proposal inserts, with the shift of its start and the cursor's place counted back from
 * the text's end.
 */
public class TransformedProposal {
	private final String text;
	private final int offset;
	private final int length;

	public TransformedProposal(String text, int offset, int length) {
		this.text = text;
		// length counts back from the text's end: for "foo()", 1 puts the cursor between the
		// parentheses.
		this.offset = offset;
		this.length = length;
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
}
