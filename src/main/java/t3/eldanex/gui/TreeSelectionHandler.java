package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Watches the selection of a tree and runs an action when it changes (a selection of the same
 * tree paths as before counts as unchanged).
 */
class TreeSelectionHandler {

    private final Tree tree;
    private final TreeSelectionMatcher matcher;
    private final Runnable onChange;
    private List<TreeItem> cached = new ArrayList<>();

    TreeSelectionHandler(Tree tree, Runnable onChange) {
        this.tree = tree;
        this.onChange = onChange;
        // The matcher gets this handler and the tree it compares selections in.
        this.matcher = new TreeSelectionMatcher(this, tree);
    }

    /** Looks at the selection again; runs the action when it is not the one seen last. */
    void refresh() {
        TreeItem[] selection = tree.getSelection();
        // A selection with the same tree paths as the cached one runs nothing, so repeated
        // refreshes on one selection fire the action once.
        if (!matcher.isSameSelection(cached, selection)) {
            // This is a copy, so a later change to the array the tree returned does not touch the
            // cached selection.
            cached = new ArrayList<>(Arrays.asList(selection));
            onChange.run();
        }
    }
}
