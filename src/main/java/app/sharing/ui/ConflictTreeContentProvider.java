/*
 * Supplies a flat, one-level tree for the conflict panel. The constructor adds one root item per
 * conflict whose source has a folder node. Elements come straight from a List input, and no
 * element reports children or a parent.
 */
package app.sharing.ui;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.sharing.ui.model.SharedResource;
import t3.sharing.ui.model.SharedTreeContentProvider;

class ConflictTreeContentProvider extends SharedTreeContentProvider {
    
    public ConflictTreeContentProvider(List<Pair<SharedResource, SharedResource>> conflicts) {
        conflicts.forEach(pair -> {
            // Pairs whose source has no folder node add no root, so the root count can be lower
            // than the conflict count.
            SharedFolderNode parent = pair.getFirst().getFolderNode();
            if (parent != null)
                roots.add(parent.createTreeItem(null));
        });
    }
    
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }
    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
