package t3.eldanex.gui.tabs;

import app.utils.grammar.ScriptAnalysis;

/**
 * Checks a JavaScript function of a map-reduce stage before the job is sent: it must start with
 * "function" and parse without a syntax error (the server checks the rest).
 */
final class FunctionValidator {

    /** The problem found, {@code null} when the code looks like a function. */
    String validate(String code) {
        // null counts as empty.
        String text = code == null ? "" : code.trim();
        if (text.isEmpty()) {
            return "The function is empty.";
        }
        ScriptAnalysis analysis = new ScriptAnalysis(text);
        // The code needs both the "function" prefix and a function name found by the analysis.
        if (!text.startsWith("function") || analysis.getFunctionName() == null) {
            return "The code must be a function, e.g. function (key, values) { ... }.";
        }
        // Only the first syntax error is reported.
        return analysis.isValid() ? null : "The function has a " + analysis.getErrors().get(0) + ".";
    }
}
