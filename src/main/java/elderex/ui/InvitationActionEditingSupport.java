/*
 * Turns a click on an invitation cell into an immediate action: the consumer runs on the
 * invitation, then the owner panel refreshes.
 */
package elderex.ui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

class InvitationActionEditingSupport extends EditingSupport {
    
    final Consumer onEdit;
    final InvitationsTreePanel owner;
    
    InvitationActionEditingSupport(InvitationsTreePanel owner, ColumnViewer viewer, Consumer onEdit) {
        super(viewer);
        this.owner = owner;
        this.onEdit = onEdit;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The action fires as soon as editing begins. Returning null means no editor ever opens,
        // so getValue and setValue have nothing to handle.
        if (element instanceof InvitationItem) {
            InvitationItem ii = (InvitationItem) element;
            onEdit.accept(ii.getInvitation());
            owner.refresh();
        }
        return null;
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof InvitationItem)
            return true;
        return false;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }

}
