package app.utils;

/**
 * Turns document nodes of type {@code N} into values and values into display text, and parses text
 * typed by the user.
 */
public interface Evaluator<N> {

	/** The value that the node stands for. */
	Object evaluateNode(N node);

	/** The value as it is shown to the user. */
	String toDisplayString(Object value);

	/** The parser for text typed by the user. */
	Parser getParser();

	/**
	 * Each call parses the whole text into one ParseResult.
	 */
	interface Parser {
		ParseResult parse(String text);
	}
}
