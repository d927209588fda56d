package app.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import t3.utils.js.parser.tree.ScriptParser;
import t3.utils.json.JsonParseException2;

/**
 * Text helpers for script source: quoting, emptiness checks, line cleanup, bracket matching and
 * help-command rewriting.
 */
public class CodeText {

	/**
	 * Returned when no partner bracket exists within the scanned range.
	 */
	public static final int NOT_FOUND = -1;
	/**
	 * Returned when pos is out of range, not on a bracket, or inside a quoted string or comment.
	 */
	public static final int INVALID = -2;

	/**
	 * Null stays null. Each backslash, double and single quote gets a backslash in front, so it's
	 * becomes it\'s.
	 */
	public static String escapeQuotes(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '\\':
			case '\"':
			case '\'':
				sb.append('\\').append(ch);
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Blank text, a bare {} once line breaks are removed, text without statements, and text the
	 * parser rejects all count as empty.
	 */
	public static boolean isEmptyScript(String script) {
		if (StringUtils.isBlank(script))
			return true;

		// Only line breaks are removed, so "{ }" with a space falls through to the parser.
		String rep = script.replaceAll("(\\r|\\n|\\r\\n)+", "");
		if (rep.equals("{}"))
			return true;

		// check if there is any statement
		try {
			List list = new ScriptParser().parse(script, false).getStatements();
			return list.isEmpty();
		} catch (JsonParseException2 e) {
			// A parse failure counts as empty, so callers never see the exception.
			return true;
		}
	}

	/**
	 * Null becomes empty. Example: "f()\n  {\n  x\n\n}" gives "f() {\nx\n}"; leading indentation
	 * goes and blank lines are dropped.
	 */
	public static String normalizeLines(String helpText) {
		helpText = Strings.nullToEmpty(helpText);
		helpText = helpText.replaceAll("\\)\\s*\\n\\s*\\{\\s*\\n", ") {\n");
		return Joiner.on('\n').join(Splitter.on('\n').splitToList(helpText).stream().map(String::stripLeading)
				.filter(i -> !i.isEmpty()).collect(Collectors.toList()));
	}

	/**
	 * Returns the index of the bracket pairing with the one at pos, skipping brackets in quotes
	 * and comments. Example: for "f(a[1])" and pos 1 it returns 6, and for pos 6 it returns 1.
	 */
	public static int findMatchingBracket(int pos, String source) {
		if (source == null || pos < 0 || pos >= source.length())
			return INVALID;

		final char from = source.charAt(pos);
		final char to;
		final boolean findNext;

		switch (from) {
		case '(':
			to = ')';
			findNext = true;
			break;
		case ')':
			to = '(';
			findNext = false;
			break;
		case '[':
			to = ']';
			findNext = true;
			break;
		case ']':
			to = '[';
			findNext = false;
			break;
		case '{':
			to = '}';
			findNext = true;
			break;
		case '}':
			to = '{';
			findNext = false;
			break;
		default:
			return INVALID;
		}

		// positions of all relevant chars
		boolean inSingleQuotes = false;
		boolean inDoubleQuotes = false;
		boolean inSingleLineComment = false;
		boolean inMultiLineComment = false;
		int initialListSize = 128;

		// A positional list of all the relevant characters in the code which are
		// actually code: line comments, multi-line comments, single and double quotes
		// are ignored. So brackets inside a comment or a String are ignored as well.
		List positions = new ArrayList<>(initialListSize);
		// A parallel list containing the relevant characters.
		List chars = new ArrayList<>(initialListSize);

		// index up to which we should walk through the source code
		final int lastCharPos;
		// Both directions scan from index 0, so quote and comment state is known at every
		// position; backward searches stop after pos.
		if (findNext)
			lastCharPos = source.length();
		else
			lastCharPos = pos + 1;

		for (int i = 0; i < lastCharPos; i++) {
			// we need to look back by one character; use a null char at the very beginning
			char before = i > 0 ? source.charAt(i - 1) : 0;
			char ch = source.charAt(i);

			// we ignore everything between // and line end
			if ((ch == '/') && !inSingleLineComment && !inMultiLineComment && !inSingleQuotes && !inDoubleQuotes
					&& i > 0 && before == '/') {
				inSingleLineComment = true;
				if (i + 1 < lastCharPos && source.charAt(i + 1) != '\n')
					i++; // skip the character following the comment start unless it ends the line
			} else if (ch == '\n') {
				// we end both single and double quote strings at EOL
				inSingleQuotes = false;
				inDoubleQuotes = false;
				// as well as comments
				inSingleLineComment = false;
			} else if ((ch == '*') && !inSingleLineComment && !inMultiLineComment && !inSingleQuotes && !inDoubleQuotes
					&& i > 0 && before == '/') {
				inMultiLineComment = true;
				i++;
				// a / that ends a multi-line comment
			} else if ((ch == '/') && inMultiLineComment && i > 0 && before == '*') {
				inMultiLineComment = false;
			} else if (ch == '\'' && !inSingleLineComment && !inMultiLineComment && !inSingleQuotes && !inDoubleQuotes) {
				// a single quote starting a single quoted String
				inSingleQuotes = true;
			} else if (ch == '\'' && inSingleQuotes && i > 0 && before != '\\') {
				// a single quote ending a single-quoted String which is not preceded by a
				// slash to escape the single quote (\')
				inSingleQuotes = false;
			} else if (ch == '\"' && !inSingleLineComment && !inMultiLineComment && !inSingleQuotes && !inDoubleQuotes) {
				// a double quote starting a double-quoted String
				inDoubleQuotes = true;
			} else if (ch == '\"' && inDoubleQuotes && i > 0 && before != '\\') {
				inDoubleQuotes = false;
			}

			// a relevant character and we are not in a comment or quoted String
			if (ch == from || ch == to) {
				if (!inSingleLineComment && !inMultiLineComment && !inSingleQuotes && !inDoubleQuotes) {
					// either search for all - or in this case - search only for those positions
					// which appear after pos
					if (findNext) {
						if (i >= pos) {
							positions.add(i);
							chars.add(ch);
						}
					} else {
						positions.add(i);
						chars.add(ch);
					}
				} else if (i == pos) {
					// we're inside a quoted String or a comment and asked for something inside
					return INVALID;
				}
			}
		}

		// Bracket depth: the starting bracket raises it to 1, and the partner is the first
		// opposite bracket that brings it back to 0.
		int counter = 0;
		if (findNext) {
			for (int k = 0, sz = positions.size(); k < sz; k++) {
				char ch = (char) chars.get(k);
				if (ch == to) {
					counter--;
					if (counter == 0)
						return (int) positions.get(k);
					else if (counter < 0)
						// i/e ..() -> we search only inside this expression
						return NOT_FOUND;
				} else if (ch == from) {
					counter++;
				}
			}
		} else {
			// Walks from pos toward the start, so the starting bracket is counted first.
			for (int k = positions.size() - 1; k >= 0; k--) {
				char ch = (char) chars.get(k);
				if (ch == to) {
					counter--;
					if (counter == 0)
						return (int) positions.get(k);
					else if (counter < 0)
						// i/e ..() -> we search only inside this expression
						return NOT_FOUND;
				} else if (ch == from) {
					counter++;
				}
			}
		}

		return NOT_FOUND;
	}

	/**
	 * Rewrites a line that is exactly help, show or use, or one of them followed by whitespace.
	 * Example: "show dbs" becomes shellHelper("show", "dbs");. Null stays null.
	 */
	public static String wrapHelpCommands(String script) {
		if (script == null)
			return null;

		// wrap 'help|show|use ...' to a shellHelper call
		List lines = new ArrayList<>(Splitter.on(Messages.LINE_SEPARATOR).splitToList(script));
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			String trimmed = line.trim();

			// build list in correct order wrt. searching
			String[] helpCommands = new String[] { "help", "show", "use" };
			for (String help : helpCommands) {
				if (trimmed.matches(help + "\\s+.*") || trimmed.equals(help)) {
					// found a help command; now we need to extract the argument
					int helpCommandLength = line.indexOf(help) + help.length();
					// The +1 skips the whitespace character that must follow the command; further
					// whitespace is skipped by the loop.
					int k = helpCommandLength + 1;
					while (k < line.length()) {
						if (!Character.isWhitespace(line.charAt(k)))
							break;
						k++;
					}
					String arg = "";
					if (k < line.length())
						arg = line.substring(k);
					// A backslash-escaped quote gains an extra backslash, then every double quote
					// is escaped, so the argument stays one string literal.
					String newLine = "shellHelper" + "(" + "\"" + help + "\"" + ", " + "\""
							+ arg.replaceAll("\\\\\"", "\\\\\\\\\"").replaceAll("\\\"", "\\\\\"") + "\"" + ")"
							+ ";";
					lines.set(i, newLine);
					break;
				}
			}
		}

		return Messages.joinLines(lines);
	}

	static Pattern octalEscapePattern = Pattern.compile("\\\\([1-7][0-7]{0,2}|[0-7]{2,3}).*");
	static Pattern hexEscapePattern = Pattern.compile("\\\\x([a-fA-F0-9]{2}).*");
	static Pattern unicodeEscapePattern = Pattern.compile("\\\\u([a-fA-F0-9]{4}).*");

	/**
	 * Resolves the escape sequences in the given script.
	 */
	public static String unescape(String script) {
		return new Unescaper(script).unescape();
	}

}
