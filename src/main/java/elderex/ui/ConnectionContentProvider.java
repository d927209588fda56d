package elderex.ui;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.elderex.folders.items.ConnectionEntry;

/** The program's own resources (connections or saved queries) as entries to copy, in a flat list. */
class ConnectionContentProvider implements ITreeContentProvider {

    private final Object[] entries;

    ConnectionContentProvider(List<?> resources) {
        // Each resource is wrapped once here, so every call returns the same entry objects and the
        // statuses keyed by element stay attached to them.
        entries = resources.stream().map(ConnectionEntry::new).toArray();
    }

    @Override
    public Object[] getElements(Object input) {
        return entries;
    }

    @Override
    public Object[] getChildren(Object parent) {
        // The list is flat: no entry has children.
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
