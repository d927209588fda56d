package t3.utils.document.layout;

/**
 * Finds the innermost element at a position of a drawn diagram.
 */
public class Locator {
    /** @return the innermost element at the column and line, or null */
    public LayoutElement findElementAt(LayoutElement root, int column, int line) {
        if (root == null || !root.contains(column, line)) return null;
        for (LayoutElement element : root.getElements()) {
            // Children are placed relative to root, so the position is shifted by root's origin
            // first. The first child that holds it wins; otherwise root is returned.
            LayoutElement found = findElementAt(element, column - root.getX(), line - root.getY());
            if (found != null) return found;
        }
        return root;
    }
}
