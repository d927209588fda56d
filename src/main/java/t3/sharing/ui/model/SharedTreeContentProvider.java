/*
 * Feeds a JFace tree viewer from a list of roots that callers fill through getRoots. Children and
 * parents follow SharedFolderItem links, and any other object is a leaf with no parent.
 */
package t3.sharing.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** Shows trees of shared resources from their roots down. */
public class SharedTreeContentProvider implements ITreeContentProvider {

    /**
     * The viewer's input is ignored, so getElements returns these roots whatever input is set.
     */
    protected final List<Object> roots = new ArrayList<>();

    public List<Object> getRoots() {
        return roots;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return roots.toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return parentElement instanceof SharedFolderItem item ? item.getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof SharedFolderItem item ? item.getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // An item that was only given a parent through setParent is not in that parent's child
        // list, so the parent still counts as a leaf.
        return getChildren(element).length > 0;
    }
}
