package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.fieldtree.nodes.FieldNode;

/**
 * A dummy {@link EditingSupport} class which never returns a cell editor; an edit attempt
 * calls {@link FieldTreeController#editField()} instead.
 * @see FieldTreeController#editField()
 */
class NonKeyFieldEditingSupport extends EditingSupport {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the editing support for the given controller.
     * @param controller The controller that owns this tree.
     */
    NonKeyFieldEditingSupport(FieldTreeController controller, ColumnViewer viewer) {
        // Opens no editor of its own. Every edit attempt is sent to the controller's editField.
        super(viewer);
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#editField()} and returns null.
     * @param element Not used.
     * @return Always null.
     */
    @Override
    protected CellEditor getCellEditor(Object element) {
        // Called when the viewer begins an edit, so editField runs once per edit attempt.
        owner.editField();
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
     * Allows editing of any {@link FieldNode} that is not "_id" and is not extracted.
     *
     * @param element The field that is supposed to be editable.
     * @return The element is a {@link FieldNode} and is not named "_id" and is not extracted.
     */
    @Override
    protected boolean canEdit(Object element) {
        // Extracted fields and the top-level "_id" path are excluded, so editField is never
        // triggered for them.
        return element instanceof FieldNode && !((FieldNode) element).getPath().equals("_id") && !((FieldNode)element).isExtracted();
    }
}
