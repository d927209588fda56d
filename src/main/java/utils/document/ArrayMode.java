/*
 * Two ways of turning numbered columns into array elements, each carrying the sentence shown for
 * it. getHelpText joins both sentences into one help text, lowercasing the second so it reads on
 * after "or".
 */
package utils.document;

/**
 * How imported columns named like "tags.0", "tags.1" become array elements.
 */
public enum ArrayMode {
    EXACT("Keep element positions (empty cells leave null elements)"),
    SQUASH("Skip empty cells (elements move up)");

    private final String description;

    ArrayMode(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    public static String getHelpText() {
        return "Columns whose names end in a number, such as tags.0 and tags.1, become array elements.\n"
                + EXACT.description + " or " + SQUASH.description.toLowerCase() + ".";
    }
}
