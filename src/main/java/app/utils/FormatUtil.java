package app.utils;

/** Numbers as the program shows them to the user. */
public final class FormatUtil {

    private FormatUtil() {
    }

    /** The number with its thousands grouped, e.g. 1234567 gives "1,234,567". */
    public static String formatNumber(Number number) {
        // longValue drops any fraction. The grouping mark follows the default locale.
        return String.format("%,d", number.longValue());
    }
}
