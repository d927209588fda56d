package t3.utils.auth.parse;

/**
 * Changes the text a proposal inserts; null keeps it as it is.
 */
@FunctionalInterface
public interface ProposalTransform {
	TransformedProposal process(String key, String type, String documentation, String insertText, int offset, int length);

	/** This transform, then the next one on its result. */
	default ProposalTransform andThen(ProposalTransform next) {
		return (key, type, documentation, insertText, offset, length) -> {
			TransformedProposal first = process(key, type, documentation, insertText, offset, length);
			// A null first result passes the original arguments on to next unchanged.
			if (first == null) {
				return next.process(key, type, documentation, insertText, offset, length);
			}
			TransformedProposal second = next.process(key, type, documentation, first.getText(), first.getOffset(), first.getLength());
			// When next gives null, the first result stands instead of being lost.
			return second == null ? first : second;
		};
	}
}
