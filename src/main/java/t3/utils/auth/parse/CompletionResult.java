/*
 * Value holder that bundles a completion source, the name component being completed, a position
 * and a raw list of candidates. All four fields are final and are set only in the constructor.
 */
package t3.utils.auth.parse;

import java.util.List;

public class CompletionResult {

	private final CompletionSource source;
	private final NameComponent component;
	private final int position;
	private final List candidates;

	public CompletionResult(CompletionSource source, NameComponent component, int position, List candidates) {
		this.source = source;
		this.component = component;
		this.position = position;
		this.candidates = candidates;
	}

	public CompletionSource getSource() {
		return this.source;
	}

	public NameComponent getComponent() {
		return this.component;
	}

	public int getPosition() {
		return this.position;
	}

	public List getCandidates() { return this.candidates; }

}
