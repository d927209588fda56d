package t3.utils.datasets;

import java.util.Set;

/** Names that do not clash with names already taken. */
public final class NameUtils {

    private NameUtils() {
    }

    /** The base name, or the base name with the first free number appended (orders, orders_2, ...). */
    public static String uniqueName(String base, Set<String> taken) {
        if (!taken.contains(base)) {
            return base;
        }
        // Numbering starts at 2. With orders and orders_2 taken, the result is orders_3.
        int i = 2;
        while (taken.contains(base + "_" + i)) {
            i++;
        }
        return base + "_" + i;
    }
}
