package t3.common.license.registered;

import java.util.List;

/**
 * Takes a licence key out of pasted text: the lines from its first {@code ---} marker to its last,
 * each trimmed, without blank lines.
 */
public final class LicenseKeyParser {

    private LicenseKeyParser() {
    }

    /**
     * Example: "Hi\n  --- A ---\nkey\n\n--- B ---\nBye" gives "--- A ---\nkey\n--- B ---". With no
     * marker, or only one, all trimmed non-blank lines are returned, and null gives "".
     */
    public static String parse(String text) {
        List<String> lines = (text == null ? "" : text).lines().map(String::strip).filter(l -> !l.isEmpty()).toList();
        int first = 0;
        while (first < lines.size() && !lines.get(first).startsWith("---")) {
            first++;
        }
        int last = lines.size() - 1;
        while (last > first && !lines.get(last).startsWith("---")) {
            last--;
        }
        return String.join("\n", last > first ? lines.subList(first, last + 1) : lines);
    }
}
