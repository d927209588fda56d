package t3.utils.auth.parse;

import java.util.Set;

/**
 * The proposal types that are called: their text ends in parentheses.
 */
final class FieldEditor {
	/**
	 * The set is immutable, and contains(null) throws NullPointerException, so check a type for
	 * null before asking.
	 */
	static final Set<String> callableTypes = Set.of("function", "method", "constructor");

	private FieldEditor() {
	}
}
