/*
 * Reads JSON text into a DocumentRoot tree with a small recursive-descent Reader that holds the
 * text and a moving position. Each public entry point makes a Reader, which skips blank space and
 * // line comments as soon as it is built. readValue looks at the next character and goes to
 * readMembers for objects, to an array loop, or to readScalar, adding each node to its parent as
 * soon as it is made. Errors carry the Reader's position plus a line and column counted from the
 * text's start.
 */
package t3.utils.bson;

import org.apache.commons.math3.util.Pair;

import app.utils.Evaluator;
import app.utils.ParseResult;
import t3.utils.json.JsonParseException2;
import t3.utils.json.TextConverter;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;
import utils.document.GroupNode;
import utils.document.MapNode;

/**
 * Reads JSON text into the document tree. Keys may also be unquoted names and strings may use single
 * quotes, as users type them. With extended set, MongoDB extended JSON wrappers such as
 * {"$oid": ...} become nodes of their BSON type (see ExtendedJsonDecoder).
 */
public class Content implements Evaluator.Parser {

    /** Reads one document that must fill the whole text. */
    public DocumentRoot parse(String text, boolean extended) throws JsonParseException2 {
        // The second Reader starts at the end the first read returned, and it is used only for its
        // blank skipping and its error position, so a trailing // comment still passes and the
        // error points at the stray text.
        Pair<Integer, DocumentRoot> result = parse(text, 0, extended);
        Reader r = new Reader(text, result.getFirst(), extended);
        if (r.pos < text.length()) throw r.error("Unexpected text after the document");
        return result.getSecond();
    }

    /**
     * Reads one document starting at start. The end returned lies after the document and the blank
     * space behind it. Text that ends inside the document fails at the end of the text.
     */
    public Pair<Integer, DocumentRoot> parse(String text, int start, boolean extended) throws JsonParseException2 {
        Reader r = new Reader(text, start, extended);
        r.skipBlank();
        // peek gives '\0' at the end, so blank or empty text reports "Document expected", while
        // text such as "[1]" reports "'{' expected".
        if (r.peek() != '{') throw r.error(r.pos >= text.length() ? "Document expected" : "'{' expected");
        DocumentRoot root = new DocumentRoot();
        // Step past the brace, because readMembers expects it to be read already.
        r.pos++;
        r.readMembers(root);
        // The returned end lies past the trailing blank space, so a caller reading documents one
        // after another can pass it back as the next start.
        r.skipBlank();
        return new Pair<>(r.pos, root);
    }

    /** Reads one JSON value of any kind and gives it back printed in extended JSON. */
    @Override
    public ParseResult parse(String text) throws JsonParseException2 {
        ParseResult result = new ParseResult();
        // parseValue always reads with extended set, so extended JSON wrappers in the input become
        // typed nodes before they are converted.
        result.text = new TextConverter().convert(parseValue(text));
        return result;
    }

    /** Reads one JSON value of any kind as a node named "value". */
    public DocumentNode parseValue(String text) throws JsonParseException2 {
        Reader r = new Reader(text, 0, true);
        // The holder only gives the value a parent for addChild; the node itself is returned and
        // the holder is dropped.
        DocumentRoot holder = new DocumentRoot();
        DocumentNode node = r.readValue(holder, "value");
        r.skipBlank();
        if (r.pos < text.length()) throw r.error("Unexpected text after the value");
        return node;
    }

    /**
     * pos is the index of the next unread character. It is shared by all the read methods, and
     * each leaves it just past what it used.
     */
    private static final class Reader {
        final String text;
        final boolean extended;
        int pos;

        Reader(String text, int pos, boolean extended) {
            this.text = text;
            this.pos = pos;
            this.extended = extended;
            skipBlank();
        }

        /**
         * Gives '\0' past the end, so callers can compare without a bounds check; none of the
         * characters they expect matches it, so each check then fails with its own message.
         */
        char peek() {
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        void skipBlank() {
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (Character.isWhitespace(c)) {
                    pos++;
                } else if (text.startsWith("//", pos)) {
                    int end = text.indexOf('\n', pos);
                    pos = end < 0 ? text.length() : end + 1;
                } else {
                    break;
                }
            }
        }

        JsonParseException2 error(String message) {
            int line = 1, column = 1;
            for (int i = 0; i < Math.min(pos, text.length()); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                    column = 1;
                } else {
                    column++;
                }
            }
            return new JsonParseException2(message, pos, line, column);
        }

        /**
         * Blank space is skipped first, so space before ':' is allowed; on failure pos stays on
         * the unexpected character.
         */
        void expect(char c) throws JsonParseException2 {
            skipBlank();
            if (peek() != c) throw error("'" + c + "' expected");
            pos++;
        }

        /** Members up to and including the closing brace; the opening brace is already read. */
        void readMembers(ContainerNode target) throws JsonParseException2 {
            skipBlank();
            // An empty object closes at once, even with blank space or comments inside. Otherwise
            // the loop needs a member after every comma, so "{a:1,}" fails in readKey with "Field
            // name expected".
            if (peek() == '}') {
                pos++;
                return;
            }
            while (true) {
                skipBlank();
                String name = readKey();
                expect(':');
                readValue(target, name);
                skipBlank();
                char c = peek();
                // The separator is consumed before the check so the loop can go on; for any other
                // character pos steps back so the error points at that character.
                pos++;
                if (c == '}') return;
                if (c != ',') {
                    pos--;
                    throw error("',' or '}' expected");
                }
            }
        }

        /**
         * Quoted keys go through readString, so escapes work in them. Unquoted keys are runs of
         * letters, digits, '$', '_' and '.', such as a.b or $set.
         */
        String readKey() throws JsonParseException2 {
            char c = peek();
            if (c == '"' || c == '\'') return readString();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "$_.".indexOf(text.charAt(pos)) >= 0)) pos++;
            if (start == pos) throw error("Field name expected");
            return text.substring(start, pos);
        }

        /**
         * Each node is added to its parent before its contents are read, so children are added in
         * source order; array elements get the name "".
         */
        DocumentNode readValue(GroupNode parent, String name) throws JsonParseException2 {
            skipBlank();
            char c = peek();
            if (c == '{') {
                pos++;
                ContainerNode node = new ContainerNode(name);
                parent.addChild(node);
                readMembers(node);
                // Only objects are decoded: the finished ContainerNode is given to
                // ExtendedJsonDecoder, and when that returns a node, the container is swapped for
                // it through the parent.
                if (extended) {
                    DocumentNode decoded = ExtendedJsonDecoder.decodeValue(node);
                    if (decoded != null) {
                        replace(parent, node, decoded);
                        return decoded;
                    }
                }
                return node;
            }
            if (c == '[') {
                pos++;
                MapNode node = new MapNode(name);
                parent.addChild(node);
                skipBlank();
                // An empty array returns at once. As with objects, "[1,]" fails after the comma,
                // here in readScalar with "Value expected".
                if (peek() == ']') {
                    pos++;
                    return node;
                }
                while (true) {
                    readValue(node, "");
                    skipBlank();
                    char d = peek();
                    pos++;
                    if (d == ']') return node;
                    if (d != ',') {
                        pos--;
                        throw error("',' or ']' expected");
                    }
                }
            }
            // Anything that does not open an object or an array must be a scalar; FieldType.of
            // gives the node's type from the value read.
            Object value = readScalar();
            DocumentNode node = new DocumentNode(name, FieldType.of(value), value);
            parent.addChild(node);
            return node;
        }

        /**
         * Parents here are arrays or objects, so any parent that is not a MapNode is treated as a
         * ContainerNode.
         */
        private void replace(GroupNode parent, DocumentNode existing, DocumentNode replacement) {
            if (parent instanceof MapNode) {
                ((MapNode) parent).replaceField(existing, replacement);
            } else {
                ((ContainerNode) parent).replaceField(existing, replacement);
            }
        }

        /**
         * Chooses by the first character. The literal words match by prefix only, so in
         * "{a:nullx}" null is read and the x then fails in readMembers with "',' or '}' expected".
         */
        Object readScalar() throws JsonParseException2 {
            char c = peek();
            if (c == '"' || c == '\'') return readString();
            if (c == '-' || c == '+' || Character.isDigit(c)) return readNumber();
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            throw error(pos >= text.length() ? "Value expected before the end of the text" : "Value expected");
        }

        /**
         * Collects a sign, then digits, dots, exponent letters and signs greedily, and leaves it
         * to Java's parsers to judge the result; for example, "1-2" is collected whole and fails
         * as an invalid number.
         */
        Object readNumber() throws JsonParseException2 {
            int start = pos;
            if (peek() == '-' || peek() == '+') pos++;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE+-".indexOf(text.charAt(pos)) >= 0)) pos++;
            String s = text.substring(start, pos);
            try {
                // A dot or exponent makes a Double, for example 1e3 gives 1000.0. Otherwise 42
                // becomes an Integer and 3000000000 a Long; values beyond long range fail.
                if (s.contains(".") || s.contains("e") || s.contains("E")) return Double.valueOf(s);
                long l = Long.parseLong(s);
                // The cast to int and back gives l again only when l lies in the int range. The
                // casts to Object keep the conditional from unboxing both branches to long.
                return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
            } catch (NumberFormatException e) {
                // pos goes back to the number's first character, so the error points there.
                pos = start;
                throw error("Invalid number " + s);
            }
        }

        /**
         * The closing quote must match the opening one, so the other kind of quote may appear
         * unescaped inside. Unknown escapes keep the character after the backslash, so \" \' \\
         * and \/ each read as that character.
         */
        String readString() throws JsonParseException2 {
            char quote = text.charAt(pos++);
            StringBuilder sb = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == quote) return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                // A backslash as the last character leaves the loop and fails as an unterminated
                // string.
                if (pos >= text.length()) break;
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) throw error("Incomplete \\u escape");
                        try {
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Invalid \\u escape");
                        }
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
            throw error("Unterminated string");
        }
    }
}
