package t3.utils.transfer;

import java.util.regex.Pattern;

/**
 * Patterns are combined by string concatenation, because Pattern.toString returns the regex
 * source. A group name may appear only once in each combined pattern.
 */
public class LogPatterns {

    // a positive number
    public static final Pattern NUMBER = Pattern.compile("[0-9]+");
    // a real number
    public static final Pattern NUMBER_DECIMAL = Pattern.compile(NUMBER + "([.][0-9]+)?");

    // a datetime prefix
    public static final Pattern DATETIME_PREFIX = Pattern.compile("(?<datetime>.*?)");
    // regex name for a database name
    public static final Pattern DB_NAME = namedGroup(Pattern.compile("[^/\\. \"$]+?"), "db");
    // regex name for a collection name
    public static final Pattern COLLECTION_NAME = namedGroup(Pattern.compile("[^$]+?"), "collection");
    // namespace
    public static final Pattern NAMESPACE = Pattern.compile(DB_NAME + "[.]" + COLLECTION_NAME);
    // number of documents
    public static final Pattern NUM_DOCS = Pattern.compile(namedGroup(NUMBER, "numOfDocs") + "\\s+documents?");
    // number of failed records
    public static final Pattern NUM_FAILURES = Pattern.compile(namedGroup(NUMBER, "numOfFailures") + "\\s+failures?");
    // progress bar
    public static final Pattern PROGRESS_BAR = namedGroup(Pattern.compile("\\[#*[.]*\\]"), "progressBar");
    // size unit
    public static final Pattern SIZE_UNIT = Pattern.compile("[KMGT]?[B]");
    // error code
    public static final Pattern ERROR_CODE = namedGroup(Pattern.compile("E[0-9]+"), "errorCode");

    /**
     * e.g. namedGroup(NUMBER, "n") gives "(?<n>[0-9]+)"; group names must start with a letter and
     * hold only letters and digits.
     */
    public static final Pattern namedGroup(Pattern pat, String group) {
        return Pattern.compile("(?<" + group + ">" + pat + ")");
    }

    // [datetime] Failed: [error]
    public static final Pattern FAILED_MESSAGE = Pattern.compile(
              "^\\s*"
            + DATETIME_PREFIX
            + "\\s*(?<message>"
            + "Failed:\\s*(?<error>.*?)"
            + ")\\s*$");

    // [datetime] try '[command] --help' for more information
    public static final Pattern HELP_MESSAGE = Pattern.compile(
            "^\\s*"
            + DATETIME_PREFIX
            + "\\s*(?<message>"
            + "try\\s'[a-zA-Z]+\\s--help'\\sfor\\smore\\sinformation"
            + ")\\s*$");

    // [datetime] [collection] [number][sizeUnit]
    public static final Pattern SIZE_LINE = Pattern.compile(
            "^\\s*"
            + DATETIME_PREFIX + "\\s*"
            + COLLECTION_NAME + "\\s*"
            + NUMBER + SIZE_UNIT
            + "\\s*$");

    // returns the number of bytes in the specified unit
    public static final long unitMultiplier(String sizeUnit) {
        // Only the first letter matters, in any case: "KB" gives 1024 and "mb" gives 1048576.
        sizeUnit = sizeUnit.toLowerCase();
        if (sizeUnit.startsWith("k"))
            return 1024L;
        if (sizeUnit.startsWith("m"))
            return 1024L * 1024L;
        if (sizeUnit.startsWith("g"))
            return 1024L * 1024L * 1024L;
        if (sizeUnit.startsWith("t"))
            return 1024L * 1024L * 1024L * 1024L;
        // "B", an empty unit or any other unit counts as bytes.
        return 1;
    }

    // returns the number of bytes for the specified size and size unit
    public static final long parseSize(String numOfUnits, String sizeUnit) {
        // Decimal counts are allowed: "1.5" with "MB" gives 1572864; the cast drops any fraction.
        return (long) (Double.parseDouble(numOfUnits) * unitMultiplier(sizeUnit));
    }
}
