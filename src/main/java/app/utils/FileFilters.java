package app.utils;

/** File-type filters offered by file dialogs: a label and the name patterns it matches. */
public enum FileFilters {
    /**
     * ALL and ALL_FILES have the same label and patterns but are distinct constants.
     */
    ALL("All files", "*"),
    ALL_FILES("All files", "*"),
    CERTIFICATE_FILES("Certificate files", "*.pem;*.crt;*.cer"),
    JAVASCRIPT_FILES("JavaScript files", "*.js"),
    JSON_FILES("JSON files", "*.json"),
    TEXT_FILES("Text files", "*.txt");

    private final String label;
    private final String patterns;

    /**
     * The patterns are handed to SWT as they stand, with no check.
     */
    FileFilters(String label, String patterns) {
        this.label = label;
        this.patterns = patterns;
    }

    public String getLabel() {
        return label;
    }

    /** The patterns, separated by ';' as SWT's FileDialog takes them. */
    public String getPatterns() {
        return patterns;
    }
}
