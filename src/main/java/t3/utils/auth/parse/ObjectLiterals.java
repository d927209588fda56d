package t3.utils.auth.parse;

import java.util.List;

/**
 * Reads the delimiters between a call's opening parenthesis and the cursor (DelimiterKind, the
 * leftmost first) to tell where in an object literal argument the cursor stands.
 */
final class ObjectLiterals {
	private ObjectLiterals() {
	}

	/** The cursor stands where an object literal's key goes: right after its brace or a comma. */
	static boolean isElementObjectLiteralKey(List delimiters) {
		Object last = lastAfterOpener(delimiters);
		// For find({a: 1, | the innermost opener is a brace and the last delimiter is a comma.
		return openerIsBrace(delimiters) && (last == DelimiterKind.Brace || last == DelimiterKind.Comma);
	}

	/** The cursor stands where an object literal's value goes: after a key's colon. */
	static boolean isElementObjectLiteralField(List delimiters) {
		return openerIsBrace(delimiters) && lastAfterOpener(delimiters) == DelimiterKind.Colon;
	}

	private static boolean openerIsBrace(List delimiters) {
		// Scans from the right, so the innermost opener decides; colons and commas are passed
		// over.
		for (int i = delimiters.size() - 1; i >= 0; i--) {
			Object kind = delimiters.get(i);
			if (kind == DelimiterKind.Brace || kind == DelimiterKind.Bracket || kind == DelimiterKind.Parenthesis) {
				return kind == DelimiterKind.Brace;
			}
		}
		// With no opener there is no object literal.
		return false;
	}

	private static Object lastAfterOpener(List delimiters) {
		// An empty list gives null, which matches no kind.
		return delimiters.isEmpty() ? null : delimiters.get(delimiters.size() - 1);
	}
}
