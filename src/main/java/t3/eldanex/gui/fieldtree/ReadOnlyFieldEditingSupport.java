package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;

/**
 * A dummy {@link EditingSupport} that never returns a cell editor.  When
 * a user attempts an edit, the controller shows its read-only notice instead.
 *
 * @see #getCellEditor(Object)
 * @see #canEdit(Object)
 */
class ReadOnlyFieldEditingSupport extends EditingSupport {
    /** The controller that owns the tree. */
    final FieldTreeController owner;
    /**
     * Constructs an editor for the given tree and column viewer.
     * @param controller The controller that owns the tree.
     * @param viewer The column viewer that contains the column that this is for.
     */
    ReadOnlyFieldEditingSupport(FieldTreeController controller, ColumnViewer viewer) {
        super(viewer);
        owner = controller;
    }
    /**
     * Shows the controller's read-only notice and returns null (so that no edit is actually performed).
     * @param element Not used.
     * @return Always null.
     */
    @Override
    protected CellEditor getCellEditor(Object element) {
        // Called by the viewer when an edit starts, so the notice shows on every edit attempt of
        // an editable cell.
        this.owner.showReadOnlyNotice();
        // Returning null stops the viewer from opening an editor, so getValue and setValue are
        // never reached.
        return null;
    }
    /**
     * Not used.
     * @param element Not used.
     * @return Not used.
     */
    @Override
    protected Object getValue(Object element) {
        return null;
    }
    /**
     * Not used.
     * @param element Not used.
     * @param value Not used.
     */
    @Override
    protected void setValue(Object element, Object value) {
    }
    /**
     * Enables editing of every field except "_id".
     * @param element The field that is supposed to be editable.
     * @return The element is a {@link FieldNode} and is not named "_id".
     */
    @Override
    protected boolean canEdit(Object element) {
        // "_id" is compared with the full path, so a nested field whose leaf is "_id" still shows
        // the notice.
        return element instanceof FieldNode && !((FieldNode) element).getPath().equals("_id");
    }
}
