package t3.utils.widgets;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.sharing.ui.model.SharedTreeContentProvider;

/**
 * A tree of equal columns whose last column is edited in place. Subclasses give the labels, the
 * editor and the number of columns; the rows are the content's roots and their children.
 */
public abstract class EditableTreePanel extends Composite {

    protected final TreeViewer viewer;

    protected EditableTreePanel(Composite parent, SharedTreeContentProvider content) {
        super(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Preferred height of 120 pixels; the grid can still stretch it.
        data.heightHint = 120;
        setLayoutData(data);
        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setLinesVisible(true);
        viewer.setContentProvider(content);
        TreeViewerColumn column = null;
        // getColumnCount must give at least one, because the editor goes on the last column made.
        for (int i = 0; i < getColumnCount(); i++) {
            column = new TreeViewerColumn(viewer, SWT.NONE);
            layout.setColumnData(column.getColumn(), new ColumnWeightData(1));
        }
        // These factory methods run from this constructor, before the subclass's field
        // initializers, so they must not read the subclass's fields yet.
        viewer.setLabelProvider(createContentProvider());
        column.setEditingSupport(createColumnEditor(viewer));
        viewer.setInput(content.getRoots());
        // the labels are shown again once the subclass's own fields, which they read, are set
        getDisplay().asyncExec(() -> {
            // The panel may be disposed before the queued refresh runs.
            if (!viewer.getControl().isDisposed()) {
                viewer.refresh();
            }
        });
    }

    protected abstract TreeProvider createContentProvider();

    protected abstract ColumnEditor createColumnEditor(TreeViewer viewer);

    protected abstract int getColumnCount();
}
