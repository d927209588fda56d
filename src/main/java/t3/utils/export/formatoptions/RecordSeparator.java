/*
 * Enumerates the two line ends offered for CSV output, each pairing the text written after every
 * record with its label: WINDOWS_LF writes a carriage return and line feed, UNIX_LF only the line
 * feed.
 */
package t3.utils.export.formatoptions;

/** The line ends offered for CSV output. */
public enum RecordSeparator {
    WINDOWS_LF("\r\n", "Windows (CRLF)"),
    UNIX_LF("\n", "Unix (LF)");

    /**
     * Written as given, two characters for WINDOWS_LF and one for UNIX_LF.
     */
    private final String separator;
    private final String description;

    RecordSeparator(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
