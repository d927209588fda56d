/*
 * Enumerates the five field delimiters offered for CSV output, each pairing the character written
 * between two fields with the label the user sees for it.
 */
package t3.utils.export.formatoptions;

/** The field delimiters offered for CSV output. */
public enum Delimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    PIPE('|', "Pipe (|)"),
    SPACE(' ', "Space");

    /**
     * The character itself, e.g. '\t' for TAB and ' ' for SPACE.
     */
    private final char delimiter;
    private final String description;

    Delimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
