package utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a document tree below a start node.
 */
public class TreeTraverser {
    private final DocumentNode root;

    public TreeTraverser(DocumentNode root) {
        this.root = root;
    }

    /** The start node, then each child's subtree in order. */
    public List preOrderTraversal(DocumentNode start) {
        List result = new ArrayList();
        // A null start walks from the root given to the constructor.
        collect(start == null ? root : start, result);
        return result;
    }

    private static void collect(DocumentNode node, List result) {
        result.add(node);
        for (Object child : node.getChildren()) {
            // Children that are not DocumentNodes are skipped. Recursion depth equals the depth of
            // the tree.
            if (child instanceof DocumentNode) collect((DocumentNode) child, result);
        }
    }
}
