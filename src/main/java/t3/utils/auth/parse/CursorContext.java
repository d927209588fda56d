package t3.utils.auth.parse;

/**
 * What the cursor stands in: code, a comment, or a string that is closed or not.
 */
public enum CursorContext {
	/**
	 * The unterminated kinds mean the cursor stands in a string that is still open.
	 */
	Code, SingleLineComment, MultiLineComment, TerminatedDoubleQuoteStringLiteral, TerminatedSingleQuoteStringLiteral,
	UnterminatedDoubleQuoteStringLiteral, UnterminatedSingleQuoteStringLiteral
}
