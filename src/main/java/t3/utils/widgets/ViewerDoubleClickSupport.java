package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;

/** Runs {@link #onDoubleClick} with the first selected element when the viewer is double-clicked. */
public abstract class ViewerDoubleClickSupport {

    protected ViewerDoubleClickSupport(ColumnViewer viewer) {
        // Reads the viewer's selection at click time; the element is null when nothing is
        // selected.
        viewer.addDoubleClickListener(e -> onDoubleClick(viewer.getStructuredSelection().getFirstElement()));
    }

    protected abstract void onDoubleClick(Object element);
}
