/*
 * Scans SQL text once, left to right, into CommonToken objects carrying a type from the constants
 * below, source offsets, line and column, and ends the list with an EOF token. Whitespace and --
 * comments are skipped, and quoted tokens carry their text without the quotes. Characters it
 * cannot classify, and quotes left open, become UNKNOWN tokens rather than errors, so the parser
 * decides what fails.
 */
package t3.utils.mongo.query.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;

/**
 * Splits SQL text into tokens: names ([..] and `..` quote names), strings ('..' or ".."), numbers
 * and operators. Keywords are names; the parser compares them without case.
 */
public final class SqlLexer {
    public static final int NAME = 1;
    public static final int QUOTED_NAME = 2;
    public static final int STRING = 3;
    public static final int NUMBER = 4;
    public static final int OPERATOR = 5;
    /**
     * Given to quoted text without its closing quote and to single characters outside the operator
     * set.
     */
    public static final int UNKNOWN = 6;

    private SqlLexer() {}

    public static List<Token> tokenize(String sql) {
        List<Token> tokens = new ArrayList<>();
        int pos = 0, line = 1, lineStart = 0;
        while (pos < sql.length()) {
            char c = sql.charAt(pos);
            // Checked before the general whitespace test so that the line count and lineStart,
            // from which columns are computed, advance.
            if (c == '\n') {
                line++;
                lineStart = pos + 1;
                pos++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                pos++;
                continue;
            }
            if (sql.startsWith("--", pos)) {
                int end = sql.indexOf('\n', pos);
                // The newline itself is left for the next pass so the line count still advances.
                pos = end < 0 ? sql.length() : end;
                continue;
            }
            int start = pos;
            int type;
            String text;
            if (Character.isLetter(c) || c == '_' || c == '$') {
                while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_' || sql.charAt(pos) == '$')) pos++;
                type = NAME;
                text = sql.substring(start, pos);
            } else if (Character.isDigit(c) || (c == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1)))) {
                while (pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.')) pos++;
                // An exponent marker after the digits is consumed with an optional sign, so '1e-3'
                // is one token.
                if (pos < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
                    pos++;
                    if (pos < sql.length() && (sql.charAt(pos) == '+' || sql.charAt(pos) == '-')) pos++;
                    while (pos < sql.length() && Character.isDigit(sql.charAt(pos))) pos++;
                }
                type = NUMBER;
                text = sql.substring(start, pos);
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                pos++;
                boolean closed = false;
                while (pos < sql.length()) {
                    char d = sql.charAt(pos++);
                    if (d == close) {
                        // a doubled quote stands for one quote character
                        if (pos < sql.length() && sql.charAt(pos) == close && close != ']') {
                            sb.append(d);
                            pos++;
                            continue;
                        }
                        closed = true;
                        break;
                    }
                    sb.append(d);
                }
                // Text that reaches the end of input unclosed is UNKNOWN; otherwise single and
                // double quotes make strings, and backticks and brackets make names.
                type = !closed ? UNKNOWN : (c == '\'' || c == '"' ? STRING : QUOTED_NAME);
                text = sb.toString();
            } else {
                // Two-character operators are tried first, so '<=' becomes one token rather than
                // '<' then '='.
                String two = pos + 1 < sql.length() ? sql.substring(pos, pos + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("==")) {
                    pos += 2;
                    text = two;
                } else {
                    pos++;
                    text = String.valueOf(c);
                }
                // Every matched pair is an operator; of single characters only those listed are,
                // so '!' or '%' alone is UNKNOWN.
                type = text.length() == 2 || "=<>(),.*+-/;".indexOf(c) >= 0 ? OPERATOR : UNKNOWN;
            }
            CommonToken token = new CommonToken(type, text);
            token.setStartIndex(start);
            token.setStopIndex(pos - 1);
            token.setLine(line);
            token.setCharPositionInLine(start - lineStart);
            token.setTokenIndex(tokens.size());
            tokens.add(token);
        }
        // SqlParser depends on this final token: its lookahead clamps to the last list element and
        // next never moves past EOF.
        CommonToken eof = new CommonToken(Token.EOF, "<end>");
        eof.setStartIndex(sql.length());
        eof.setStopIndex(sql.length() - 1);
        eof.setLine(line);
        eof.setCharPositionInLine(sql.length() - lineStart);
        tokens.add(eof);
        return tokens;
    }
}
