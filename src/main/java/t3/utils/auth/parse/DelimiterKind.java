package t3.utils.auth.parse;

/**
 * The delimiters that stand between a call's or index access's opening token and the cursor.
 */
public enum DelimiterKind {
	/**
	 * Only these delimiter kinds are told apart.
	 */
	Brace, Bracket, Parenthesis, Colon, Comma
}
