package t3.eldanex.gui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/** A tree viewer on an existing tree, whose items' tree paths subclasses can read. */
class TreeViewerBase extends TreeViewer {

    TreeViewerBase(Tree tree) {
        // Wraps the given tree instead of creating one.
        super(tree);
    }
}
