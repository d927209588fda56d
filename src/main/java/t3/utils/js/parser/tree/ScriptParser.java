package t3.utils.js.parser.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import t3.utils.json.JsonParseException2;

/**
 * Splits a shell script into its top-level statements. Statements end at a semicolon or a line end
 * outside brackets; strings, template literals and comments are skipped, and comments are not part
 * of any statement.
 */
public class ScriptParser {

	/** The statements of a script, in order, each trimmed. */
	public static class Script {
		private final List<String> statements;

		Script(List<String> statements) {
			this.statements = statements;
		}

		public List<String> getStatements() {
			return statements;
		}
	}

	/**
	 * @param lenient whether brackets left open at the end (code still being typed) are accepted
	 * @throws JsonParseException2 for a mismatched bracket, or an unclosed string, comment or
	 *                             (unless lenient) bracket
	 */
	public Script parse(String source, boolean lenient) {
		List<String> statements = new ArrayList<>();
		Deque<Character> open = new ArrayDeque<>();
		StringBuilder current = new StringBuilder();
		int n = source.length();
		for (int i = 0; i < n; i++) {
			char ch = source.charAt(i);
			char next = i + 1 < n ? source.charAt(i + 1) : 0;
			if (ch == '/' && next == '/') {
				while (i + 1 < n && source.charAt(i + 1) != '\n')
					i++;
			} else if (ch == '/' && next == '*') {
				int end = source.indexOf("*/", i + 2);
				if (end < 0)
					throw error("Unclosed comment", source, i);
				i = end + 1;
			} else if (ch == '"' || ch == '\'' || ch == '`') {
				int end = i + 1;
				while (end < n && source.charAt(end) != ch && (ch == '`' || source.charAt(end) != '\n'))
					end += source.charAt(end) == '\\' ? 2 : 1;
				if (end >= n || source.charAt(end) != ch)
					throw error("Unclosed string", source, i);
				current.append(source, i, end + 1);
				i = end;
			} else if (ch == '(' || ch == '[' || ch == '{') {
				open.push(ch);
				current.append(ch);
			} else if (ch == ')' || ch == ']' || ch == '}') {
				char expected = ch == ')' ? '(' : ch == ']' ? '[' : '{';
				if (open.isEmpty() || open.pop() != expected)
					throw error("Unexpected '" + ch + "'", source, i);
				current.append(ch);
			} else if ((ch == ';' || ch == '\n') && open.isEmpty()) {
				addStatement(statements, current);
			} else {
				current.append(ch);
			}
		}
		if (!open.isEmpty() && !lenient)
			throw error("Missing closing bracket for '" + open.peek() + "'", source, n);
		addStatement(statements, current);
		return new Script(statements);
	}

	private static void addStatement(List<String> statements, StringBuilder current) {
		String statement = current.toString().trim();
		if (!statement.isEmpty())
			statements.add(statement);
		current.setLength(0);
	}

	private static JsonParseException2 error(String message, String source, int position) {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < position && i < source.length(); i++) {
			if (source.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new JsonParseException2(message, position, line, position - lineStart + 1);
	}
}
