package t3.eldanex.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

/**
 * The only "public" functionality here is isSameSelection() which is used to check if
 * the current selection is the same as the cached selection from a previous selection.
 * This allows us to find valid cases where we have the same selection in the tree.
 */
class TreeSelectionMatcher extends TreeViewerBase {

    final TreeSelectionHandler handler;


    TreeSelectionMatcher(TreeSelectionHandler handler, Tree tree) {
        super(tree);
        this.handler = handler;
    }

    /**
     * @return true if these selections are equivalent to each other
     */
    protected boolean isSameSelection(List oldSelection, Item[] currentSelection) {
        // Differing counts can never match, and this check lets the loop below skip testing for
        // extra old items.
        if (oldSelection.size() != currentSelection.length) {
            return false;
        }

        // Sized at twice the item count plus one so the set does not rehash while filling.
        Set oldSelectionIds = new HashSet<>(2 * oldSelection.size() + 1);
        for (Object oldItem : oldSelection) {
            oldSelectionIds.add(getTreePathFromItem((Item) oldItem));
        }

        for (int i = 0; i < currentSelection.length; i++) {
            Item item = currentSelection[i];
            // An item without data is treated as a mismatch even if its path matches.
            if (item.getData() == null) {
                return false;
            }
            // Matching is by tree path, not item identity, so recreated items with the same path
            // still count as the same.
            if (!oldSelectionIds.contains(getTreePathFromItem(item))) {
                return false;
            }
        }

        return true;
    }

}
