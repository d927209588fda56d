/*
 * Holds a three-part version and orders versions numerically by major, then minor, then patch, so
 * 6.10.0 sorts after 6.9.0. Versions come from of, or from parse, which reads text. isAtLeast,
 * isAtMost and isBelow all go through compareTo, and equals agrees with it.
 */
package t3.utils.connman.version;

/**
 * A dotted version number (major.minor.patch) that orders numerically.
 */
public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int patch;

    protected Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Version of(int major, int minor, int patch) {
        return new Version(major, minor, patch);
    }

    /** Reads the leading numbers of a text such as "6.0.4" or "7.0.0-rc1"; missing parts are 0. */
    public static Version parse(String text) {
        int[] parts = new int[3];
        // Null text gives no tokens and so 0.0.0; tokens after the third are never read.
        String[] tokens = text == null ? new String[0] : text.trim().split("\\.");
        for (int i = 0; i < Math.min(3, tokens.length); i++) {
            // Keeps only the leading digits of a token: "0-rc1" gives "0", while "rc1" gives "",
            // which stops parsing and leaves the later parts at 0 (so "7.x.3" reads as 7.0.0).
            String digits = tokens[i].replaceFirst("^(\\d*).*$", "$1");
            if (digits.isEmpty()) {
                break;
            }
            // A digit run too large for an int makes parseInt throw NumberFormatException.
            parts[i] = Integer.parseInt(digits);
        }
        return new Version(parts[0], parts[1], parts[2]);
    }

    public boolean isAtLeast(Version other) {
        return compareTo(other) >= 0;
    }

    public boolean isAtMost(Version other) {
        return compareTo(other) <= 0;
    }

    @Override
    public int compareTo(Version o) {
        int c = Integer.compare(major, o.major);
        if (c == 0) {
            c = Integer.compare(minor, o.minor);
        }
        return c != 0 ? c : Integer.compare(patch, o.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        // Equal versions have equal fields and so equal hashes; 6.0.4 hashes to 6000004.
        return (major * 1000 + minor) * 1000 + patch;
    }

    public boolean isBelow(Version other) {
        return compareTo(other) < 0;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
