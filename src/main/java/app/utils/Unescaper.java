package app.utils;

import java.util.regex.Matcher;

/**
 * Resolves the escape sequences of a script text as JavaScript does: {@code \n}, {@code \t} and
 * the other single-letter escapes, octal ({@code \101}), hex ({@code \x41}) and Unicode
 * ({@code \u0041}) escapes; any other escaped character stands for itself.
 */
class Unescaper {

	private final String text;

	Unescaper(String text) {
		this.text = text;
	}

	String unescape() {
		if (text == null || text.indexOf('\\') < 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			if (ch != '\\' || i + 1 >= text.length()) {
				sb.append(ch);
				i++;
				continue;
			}
			String rest = text.substring(i);
			Matcher m;
			if ((m = CodeText.unicodeEscapePattern.matcher(rest)).lookingAt()) {
				sb.append((char) Integer.parseInt(m.group(1), 16));
				i += 2 + m.group(1).length();
			} else if ((m = CodeText.hexEscapePattern.matcher(rest)).lookingAt()) {
				sb.append((char) Integer.parseInt(m.group(1), 16));
				i += 2 + m.group(1).length();
			} else if ((m = CodeText.octalEscapePattern.matcher(rest)).lookingAt()) {
				sb.append((char) Integer.parseInt(m.group(1), 8));
				i += 1 + m.group(1).length();
			} else {
				sb.append(single(text.charAt(i + 1)));
				i += 2;
			}
		}
		return sb.toString();
	}

	private static char single(char escaped) {
		switch (escaped) {
		case 'n':
			return '\n';
		case 't':
			return '\t';
		case 'r':
			return '\r';
		case 'b':
			return '\b';
		case 'f':
			return '\f';
		case 'v':
			return '\u000b';
		case '0':
			return '\0';
		default:
			return escaped;
		}
	}
}
