/*
 * Gives the labels of a conflict tree: column 0 names a shared resource with its type and icon,
 * and column 1 shows its resolution from the tree.
 */
package app.sharing.ui;

import org.eclipse.swt.graphics.Image;

import t3.sharing.ui.model.SharedResource;
import t3.utils.gui.icons.IconLoader;
import t3.utils.widgets.TreeProvider;

/** The columns of a conflict: the resource, and what is done with it. */
class ConflictTreeProvider extends TreeProvider {

    final ConflictResolutionTree tree;

    ConflictTreeProvider(ConflictResolutionTree tree) {
        this.tree = tree;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (columnIndex == 1) {
            return tree.getResolutionFor(element).getTextToDisplay();
        }
        // Every column other than 1 ends here; an element that is not a shared resource gets empty
        // text and no image.
        return element instanceof SharedResource resource ? resource.getName() + " (" + resource.getType().getDescription() + ")" : "";
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return columnIndex == 0 && element instanceof SharedResource resource ? IconLoader.getImage(resource.getType().getIcon()) : null;
    }
}
