/*
 * Hand-written ANTLR lexer: nextToken looks at the next character, picks one branch per token
 * kind, consumes the token's characters through take, and builds the token from the text between
 * the saved start index and the current index. take keeps the line and column that the next token
 * reports, and getLine and getCharPositionInLine hand those to the runtime. There are no grammar
 * rules or ATN, so the rule-name list is empty.
 */
package app.utils.grammar;

import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.IntStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Splits a shell script into tokens. Blanks, line breaks and comments go to the hidden channel, so
 * the parser skips them while the completion code still finds them in the token stream.
 */
public class GrammarLexer extends Lexer {
	public static final int LBRACKET = 5, RBRACKET = 6, LPAREN = 7, RPAREN = 8, LBRACE = 9, RBRACE = 11, SEMI = 12,
			COMMA = 13, COLON = 16, DOT = 18, OPERATOR = 20, HASH = 30, BANG = 117, IDENTIFIER = 130, KEYWORD = 131,
			NUMBER = 132, WHITESPACE = 133, NEWLINE = 134, STRING = 135, SINGLE_QUOTED = 136, UNTERMINATED_STRING = 137,
			UNTERMINATED_SINGLE_QUOTED = 138, LINE_COMMENT = 139, BLOCK_COMMENT = 140, TEMPLATE = 141, UNKNOWN = 142;

	/**
	 * Words read as identifiers become KEYWORD tokens when they are in this set, so this, null and
	 * typeof reach the parser as KEYWORD.
	 */
	static final Set<String> KEYWORDS = Set.of("async", "await", "break", "case", "catch", "class", "const", "continue",
			"debugger", "default", "delete", "do", "else", "export", "extends", "false", "finally", "for", "function",
			"if", "import", "in", "instanceof", "let", "new", "null", "of", "return", "super", "switch", "this", "throw",
			"true", "try", "typeof", "undefined", "var", "void", "while", "with", "yield");

	private static final String OPERATOR_CHARS = "+-*/%=<>&|^~?!";

	/**
	 * Line (from 1) and column (from 0) of the next unread character; nextToken copies them before
	 * consuming, so each token gets its starting position.
	 */
	private int tokenLine = 1;
	private int tokenColumn;

	public GrammarLexer(CharStream input) {
		super(input);
	}

	@Override
	public Token nextToken() {
		int start = _input.index();
		int line = tokenLine;
		int column = tokenColumn;
		int c = _input.LA(1);
		int type;
		int channel = Token.DEFAULT_CHANNEL;
		if (c == IntStream.EOF) {
			// The EOF token is empty: its stop index is start - 1.
			return _factory.create(_tokenFactorySourcePair, Token.EOF, "<EOF>", channel, start, start - 1, line, column);
		}
		// Each line break is its own NEWLINE token, and \r\n is taken as one.
		if (c == '\n' || c == '\r') {
			take();
			if (c == '\r' && _input.LA(1) == '\n') {
				take();
			}
			type = NEWLINE;
		} else if (Character.isWhitespace(c)) {
			// Blank runs stop before a line break, so breaks stay separate tokens that the
			// parser's newline checks can find.
			while (_input.LA(1) != '\n' && _input.LA(1) != '\r' && Character.isWhitespace(_input.LA(1))) {
				take();
			}
			type = WHITESPACE;
		} else if (c == '/' && _input.LA(2) == '/') {
			while (_input.LA(1) != IntStream.EOF && _input.LA(1) != '\n' && _input.LA(1) != '\r') {
				take();
			}
			type = LINE_COMMENT;
		} else if (c == '/' && _input.LA(2) == '*') {
			take();
			take();
			while (_input.LA(1) != IntStream.EOF && !(_input.LA(1) == '*' && _input.LA(2) == '/')) {
				take();
			}
			if (_input.LA(1) != IntStream.EOF) {
				take();
				take();
			}
			type = BLOCK_COMMENT;
		} else if (c == '"' || c == '\'' || c == '`') {
			type = quoted(c);
		} else if (Character.isJavaIdentifierStart(c)) {
			while (Character.isJavaIdentifierPart(_input.LA(1)) && _input.LA(1) != IntStream.EOF) {
				take();
			}
			type = KEYWORDS.contains(text(start)) ? KEYWORD : IDENTIFIER;
		} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(_input.LA(2)))) {
			// Numbers take letters, digits and dots, and a sign only right after e or E: 1.5e-3 is
			// one NUMBER because '-' follows 'e', while in 2-1 the '-' ends the number.
			while (Character.isLetterOrDigit(_input.LA(1)) || _input.LA(1) == '.'
					|| ((_input.LA(1) == '+' || _input.LA(1) == '-') && "eE".indexOf(lastChar()) >= 0)) {
				take();
			}
			type = NUMBER;
		} else {
			type = punctuation(c);
		}
		if (type == WHITESPACE || type == NEWLINE || type == LINE_COMMENT || type == BLOCK_COMMENT) {
			channel = Token.HIDDEN_CHANNEL;
		}
		return _factory.create(_tokenFactorySourcePair, type, text(start), channel, start, _input.index() - 1, line, column);
	}

	/**
	 * Consumes the opening quote and scans to the matching one; a backslash consumes the next
	 * character, so \" does not close. Single- and double-quoted strings stop at a line break or
	 * end of input with an UNTERMINATED type, while templates may span lines and stay TEMPLATE
	 * even when unclosed.
	 */
	private int quoted(int quote) {
		take();
		while (true) {
			int c = _input.LA(1);
			if (c == IntStream.EOF || (quote != '`' && (c == '\n' || c == '\r'))) {
				return quote == '"' ? UNTERMINATED_STRING : quote == '\'' ? UNTERMINATED_SINGLE_QUOTED : TEMPLATE;
			}
			take();
			if (c == '\\' && _input.LA(1) != IntStream.EOF) {
				take();
			} else if (c == quote) {
				return quote == '"' ? STRING : quote == '\'' ? SINGLE_QUOTED : TEMPLATE;
			}
		}
	}

	private int punctuation(int c) {
		take();
		switch (c) {
		case '[': return LBRACKET;
		case ']': return RBRACKET;
		case '(': return LPAREN;
		case ')': return RPAREN;
		case '{': return LBRACE;
		case '}': return RBRACE;
		case ';': return SEMI;
		case ',': return COMMA;
		case ':': return COLON;
		case '#': return HASH;
		case '.':
			// Three dots form one OPERATOR token; a single dot is DOT.
			if (_input.LA(1) == '.' && _input.LA(2) == '.') {
				take();
				take();
				return OPERATOR;
			}
			return DOT;
		default:
		}
		// ?. is a DOT unless a digit follows, so in a?.5:0 the ? stays a conditional operator.
		if (c == '?' && _input.LA(1) == '.' && !Character.isDigit(_input.LA(2))) {
			take();
			return DOT;
		}
		if (OPERATOR_CHARS.indexOf(c) < 0) {
			return UNKNOWN;
		}
		// A lone ! is BANG; followed by = it starts an operator run such as != or !==.
		if (c == '!' && _input.LA(1) != '=') {
			return BANG;
		}
		while (_input.LA(1) != IntStream.EOF && OPERATOR_CHARS.indexOf(_input.LA(1)) >= 0 && _input.LA(1) != '!'
				&& !(_input.LA(1) == '/' && (_input.LA(2) == '/' || _input.LA(2) == '*'))) {
			take();
		}
		return OPERATOR;
	}

	private void take() {
		if (_input.LA(1) == '\n') {
			tokenLine++;
			tokenColumn = 0;
		} else {
			tokenColumn++;
		}
		_input.consume();
	}

	/**
	 * The character just consumed, used by the number branch to allow an exponent sign.
	 */
	private char lastChar() {
		return _input.getText(Interval.of(_input.index() - 1, _input.index() - 1)).charAt(0);
	}

	private String text(int start) {
		return _input.getText(Interval.of(start, _input.index() - 1));
	}

	@Override
	public int getLine() {
		return tokenLine;
	}

	@Override
	public int getCharPositionInLine() {
		return tokenColumn;
	}

	@Override
	public String[] getRuleNames() {
		return new String[0];
	}

	@Override
	public String getGrammarFileName() {
		return "Grammar";
	}

	@Override
	public ATN getATN() {
		return null;
	}
}
