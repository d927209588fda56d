package utils.document;

import java.util.Comparator;

/**
 * Orders fields by name, ignoring case first so "a" and "B" sort as a reader expects.
 */
public class FieldComparator implements Comparator<DocumentNode> {
    @Override
    public int compare(DocumentNode a, DocumentNode b) {
        int c = String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
        // Ties are broken case-sensitively, so "A" sorts before "a" and only identical names
        // compare as 0.
        return c != 0 ? c : a.getName().compareTo(b.getName());
    }
}
