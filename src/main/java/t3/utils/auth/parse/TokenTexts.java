package t3.utils.auth.parse;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.text.StringEscapeUtils;

import app.utils.grammar.ExpressionContext;
import app.utils.grammar.GrammarLexer;
import app.utils.grammar.StringLiteralContext;

/**
 * Lookups on the tokens and parse tree of a script for the completion code. Positions are
 * character offsets in the script; a token's end is the offset of its last character.
 */
public final class TokenTexts {
	private TokenTexts() {
	}

	public static int startOf(Token token) {
		return token.getStartIndex();
	}

	/**
	 * Inclusive: a one-character token at 5 has a start and an end of 5.
	 */
	public static int endOf(Token token) {
		return token.getStopIndex();
	}

	/** The part of the token's text before pos: all of it when pos lies past its end. */
	public static String textBefore(Token token, int pos) {
		String text = token.getText();
		// Clamped both ways. E.g. "abc" starting at 10: pos 12 gives "ab", pos 9 gives "" and pos
		// 20 gives "abc".
		return text.substring(0, Math.max(0, Math.min(text.length(), pos - token.getStartIndex())));
	}

	/** The part of the token's text from pos on: none when pos lies past its end. */
	public static String textAfter(Token token, int pos) {
		String text = token.getText();
		// With the same clamp, "abc" at 10 gives "c" for pos 12 and all of "abc" for pos 9.
		return text.substring(Math.max(0, Math.min(text.length(), pos - token.getStartIndex())));
	}

	/** The text of a string token up to the cursor, its opening quote included. */
	public static String textOf(Token token, int pos) {
		return textBefore(token, pos);
	}

	/** The rest of a string token after the cursor, its closing quote included. */
	public static String quoteOf(Token token, int pos) {
		return textAfter(token, pos);
	}

	/** The token of any channel that holds the character at pos; null when there is none. */
	public static Token tokenAt(ParserRuleContext root, CommonTokenStream tokens, int pos) {
		for (Token token : tokens.getTokens()) {
			// Every channel is searched, so comments and blanks are found. EOF is skipped because
			// it holds no character.
			if (token.getType() != Token.EOF && token.getStartIndex() <= pos && pos <= token.getStopIndex()) {
				return token;
			}
		}
		return null;
	}

	/**
	 * The blank that separates the word at the token from what stands before it: the token itself
	 * when it is a blank, the blank before it when there is one, else the token.
	 */
	public static Token significantToken(CommonTokenStream tokens, Token token) {
		// The first token, at index 0, has nothing before it to look at.
		if (token.getType() != GrammarLexer.WHITESPACE && token.getTokenIndex() > 0) {
			Token previous = tokens.get(token.getTokenIndex() - 1);
			if (previous.getType() == GrammarLexer.WHITESPACE) {
				return previous;
			}
		}
		return token;
	}

	public static CursorContext kindAt(CommonTokenStream tokens, Token token, int pos) {
		if (token == null) {
			return CursorContext.Code;
		}
		// A cursor right after a closed token's last character is already outside the token.
		boolean beforeEnd = pos <= token.getStopIndex();
		switch (token.getType()) {
		case GrammarLexer.LINE_COMMENT:
			return CursorContext.SingleLineComment;
		case GrammarLexer.BLOCK_COMMENT:
			return beforeEnd || !token.getText().endsWith("*/") || token.getText().length() < 4 ? CursorContext.MultiLineComment : CursorContext.Code;
		case GrammarLexer.STRING:
			// Past the closing quote, the cursor is back in code.
			return beforeEnd ? CursorContext.TerminatedDoubleQuoteStringLiteral : CursorContext.Code;
		case GrammarLexer.SINGLE_QUOTED:
			return beforeEnd ? CursorContext.TerminatedSingleQuoteStringLiteral : CursorContext.Code;
		case GrammarLexer.UNTERMINATED_STRING:
			// An unterminated string runs on, so the cursor is always inside it.
			return CursorContext.UnterminatedDoubleQuoteStringLiteral;
		case GrammarLexer.UNTERMINATED_SINGLE_QUOTED:
			return CursorContext.UnterminatedSingleQuoteStringLiteral;
		default:
			return CursorContext.Code;
		}
	}

	/** Whether the cursor stands between the quotes of a string. */
	public static boolean isInsideTextAt(CommonTokenStream tokens, Token token, int pos) {
		CursorContext kind = kindAt(tokens, token, pos);
		// Every kind other than code and the two comment kinds is a string kind.
		return kind != CursorContext.Code && kind != CursorContext.SingleLineComment && kind != CursorContext.MultiLineComment;
	}

	/** Whether the cursor stands within or right after a blank that follows the token. */
	public static boolean isInsideToken(Token token, int pos, CommonTokenStream tokens) {
		for (Token t : tokens.getTokens()) {
			// Only blanks after the token count, and pos may sit one past a blank's end. A blank
			// at 7..8 matches pos 8 and 9 but not 7.
			if (t.getTokenIndex() > token.getTokenIndex() && t.getType() == GrammarLexer.WHITESPACE && t.getStartIndex() < pos
					&& pos <= t.getStopIndex() + 1) {
				return true;
			}
		}
		return false;
	}

	public static Token lastToken(ParserRuleContext context) {
		// When stop is null, the start token stands in for the last token.
		return context.getStop() != null ? context.getStop() : context.getStart();
	}

	public static ParserRuleContext parentOf(ParserRuleContext context) {
		return context.getParent();
	}

	/**
	 * The innermost context at pos: with ExactPosition the one holding the token under the cursor
	 * (null when there is none), with ClosestToTheLeft the one holding the last token that starts
	 * before the cursor (the end of the input when there is none).
	 */
	public static ParserRuleContext contextAt(ParserRuleContext root, CommonTokenStream tokens, int pos, LookupMode mode) {
		Token target = null;
		Token eof = null;
		for (Token token : tokens.getTokens()) {
			// EOF is kept as the ClosestToTheLeft fallback.
			if (token.getType() == Token.EOF) {
				eof = token;
			} else if (token.getChannel() == Token.DEFAULT_CHANNEL) {
				if (mode == LookupMode.ExactPosition && token.getStartIndex() <= pos && pos <= token.getStopIndex()) {
					return nodeFor(root, token);
				} else if (mode == LookupMode.ClosestToTheLeft && token.getStartIndex() < pos) {
					target = token;
				}
			}
		}
		if (mode == LookupMode.ExactPosition) {
			return null;
		}
		return nodeFor(root, target != null ? target : eof);
	}

	/** The innermost context below (or equal to) context whose tokens include the token. */
	public static ParserRuleContext nodeFor(ParserRuleContext context, Token token) {
		return findNode(context, token, ParserRuleContext.class);
	}

	/** The innermost context of the type below (or equal to) context whose tokens include the token. */
	public static ParserRuleContext findNode(ParserRuleContext context, Token token, Class type) {
		// The starting context counts when it is of the type.
		ParserRuleContext found = type.isInstance(context) ? context : null;
		ParserRuleContext current = context;
		boolean deeper = true;
		// Each level descends into the first child whose span holds the token. A deeper context
		// that is not of the type leaves the last match in place.
		while (deeper && current.children != null) {
			deeper = false;
			for (ParseTree child : current.children) {
				if (child instanceof ParserRuleContext && contains((ParserRuleContext) child, token)) {
					current = (ParserRuleContext) child;
					if (type.isInstance(current)) {
						found = current;
					}
					deeper = true;
					break;
				}
			}
		}
		return found;
	}

	private static boolean contains(ParserRuleContext context, Token token) {
		// Contexts missing a start or a stop, as can happen after parse errors, are never entered.
		return context.getStart() != null && context.getStop() != null && context.getStart().getTokenIndex() <= token.getTokenIndex()
				&& token.getTokenIndex() <= context.getStop().getTokenIndex();
	}

	/** The value of an expression that is a single string literal, up to pos; null for any other expression. */
	public static String literalText(ExpressionContext expression, int pos) {
		ParseTree node = expression;
		// Only single-child chains are followed, so "a" + b gives null.
		while (node instanceof ParserRuleContext && !(node instanceof StringLiteralContext)) {
			if (node.getChildCount() != 1) {
				return null;
			}
			node = node.getChild(0);
		}
		if (!(node instanceof StringLiteralContext)) {
			return null;
		}
		Token token = ((StringLiteralContext) node).getStart();
		String text = textBefore(token, pos);
		boolean terminated = token.getType() == GrammarLexer.STRING || token.getType() == GrammarLexer.SINGLE_QUOTED;
		// The opening quote is always dropped, and the closing one only when the cursor is past
		// the closed token. For "ab", a cursor before or after the closing quote gives ab either
		// way.
		text = text.substring(1, terminated && text.length() == token.getText().length() ? text.length() - 1 : text.length());
		// Escapes are decoded as in JavaScript, so \n becomes a newline.
		return StringEscapeUtils.unescapeEcmaScript(text);
	}

	public static boolean isIdentifier(String text) {
		// Java identifier rules apply, checked by code point, so $ and _ are accepted.
		if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.codePointAt(0))) {
			return false;
		}
		return text.codePoints().allMatch(Character::isJavaIdentifierPart);
	}
}
