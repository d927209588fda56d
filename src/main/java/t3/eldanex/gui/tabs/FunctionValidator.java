package t3.eldanex.gui.tabs;

/**
 * Checks the shape of a JavaScript function of a map-reduce stage before the job is sent: it must
 * start with "function", have a parameter list and a body, and its brackets must pair up (the
 * server checks the rest).
 */
final class FunctionValidator {

    /** The problem found, {@code null} when the code looks like a function. */
    String validate(String code) {
        String text = code == null ? "" : code.trim();
        if (text.isEmpty()) {
            return "The function is empty.";
        }
        if (!text.startsWith("function")) {
            return "The code must be a function, e.g. function (key, values) { ... }.";
        }
        int open = text.indexOf('(');
        int body = text.indexOf('{');
        if (open < 0 || body < open) {
            return "The function has no parameter list.";
        }
        if (!text.endsWith("}")) {
            return "The function's body must end with }.";
        }
        return checkBrackets(text);
    }

    private static String checkBrackets(String text) {
        StringBuilder expected = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == '\\') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
                continue;
            }
            switch (c) {
                case '"', '\'', '`' -> quote = c;
                case '(' -> expected.append(')');
                case '[' -> expected.append(']');
                case '{' -> expected.append('}');
                case ')', ']', '}' -> {
                    if (expected.length() == 0 || expected.charAt(expected.length() - 1) != c) {
                        return "Unexpected " + c + " at position " + (i + 1) + ".";
                    }
                    expected.setLength(expected.length() - 1);
                }
                default -> { }
            }
        }
        if (quote != 0) {
            return "A string is not closed.";
        }
        return expected.length() == 0 ? null : "Missing " + expected.charAt(expected.length() - 1) + " at the end.";
    }
}
