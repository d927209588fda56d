package t3.utils.auth.parse;

import java.util.List;

/**
 * What the parser found at the cursor: its proposals, the typed prefix, the name there, and
 * whether the TypeScript proposals are wanted too.
 */
public class ProposalBatch {
	final boolean includeTypeScript;
	final String prefix;
	final CompletionContext context;
	final NameComponent component;
	final List proposals;

	public ProposalBatch(boolean includeTypeScript, String prefix, CompletionContext context, NameComponent component, List proposals) {
		this.includeTypeScript = includeTypeScript;
		this.prefix = prefix;
		this.context = context;
		this.component = component;
		// The list is kept, not copied, so changes the caller makes later show through
		// getProposals.
		this.proposals = proposals;
	}

	public List getProposals() {
		return proposals;
	}

	public NameComponent getComponent() {
		return component;
	}
}
