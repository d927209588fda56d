package t3.utils.json.compare;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.bson.types.Binary;

/**
 * Compares documents by content: the same fields with equal values in the same order; numbers
 * compare by value whatever their Java type (1 equals 1L and 1.0).
 */
public final class DocumentComparator {
    private DocumentComparator() {}

    public static boolean equal(Document a, Document b) {
        return valuesEqual(a, b);
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number
                && !(a instanceof org.bson.types.Decimal128 && b instanceof org.bson.types.Decimal128)) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a, mb = (Map<?, ?>) b;
            if (!Arrays.equals(ma.keySet().toArray(), mb.keySet().toArray())) return false;
            for (Object key : ma.keySet()) {
                if (!valuesEqual(ma.get(key), mb.get(key))) return false;
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        if (a instanceof Binary && b instanceof Binary) return a.equals(b);
        return Objects.equals(a, b);
    }
}
