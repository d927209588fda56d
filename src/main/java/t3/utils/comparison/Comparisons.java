package t3.utils.comparison;

/**
 * Comparisons that take nulls: a null value sorts before any other.
 */
public final class Comparisons {

    private Comparisons() {
    }

    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
