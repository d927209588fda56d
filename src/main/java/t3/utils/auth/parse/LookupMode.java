package t3.utils.auth.parse;

/**
 * How the context at the cursor is looked up: the one under the cursor, or the closest one to its
 * left.
 */
public enum LookupMode {
	/**
	 * ClosestToTheLeft falls back to the end of the input when no token lies before the cursor.
	 */
	ExactPosition, ClosestToTheLeft
}
