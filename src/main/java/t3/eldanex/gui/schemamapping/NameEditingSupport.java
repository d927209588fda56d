/*
 * Lets field nodes in the join tree be renamed in place. Only FieldNode elements are editable, and
 * editing starts from the node's text. The new name is not written to the node; it is passed,
 * together with the field's current name, to the owner's onCellEdit callback.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

class NameEditingSupport extends EditingSupport {
    final JoinTreeComposite owner;

    NameEditingSupport(JoinTreeComposite owner, ColumnViewer columnViewer) {
        super( columnViewer );
        this.owner = owner;
    }

    @Override
    protected CellEditor getCellEditor( Object element ) {
        return new TextCellEditor( this.owner.treeViewer.getTree() );
    }

    protected boolean canEdit( Object element ) {
        return element instanceof FieldNode;
    }

    protected Object getValue( Object element ) {
        return ( (FieldNode) element ).getText();
    }

    protected void setValue( Object element, Object value ) {
        String oldName = ( (FieldNode) element ).getField().getName();
        String newName = (String) value;
        this.owner.onCellEdit.accept( oldName, newName );
    }
}
