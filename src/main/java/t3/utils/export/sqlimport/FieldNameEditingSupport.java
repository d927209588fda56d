/*
 * Lets the user edit the target field name of a row in the column table, using one text cell
 * editor shared by all rows. Rows that are not editable, that is rows rebuilt from saved mappings,
 * refuse editing. After a change the row is redrawn, the tab refreshes its columns and marks
 * itself changed.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/** Edits the field a column goes into (a dotted name makes an embedded document). */
class FieldNameEditingSupport extends EditingSupport {

    final SqlImportTab owner;
    private final TextCellEditor editor;

    FieldNameEditingSupport(SqlImportTab owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
        // The viewer must be a TableViewer, or the cast throws when the support is built.
        editor = new TextCellEditor(((TableViewer) viewer).getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return ((ColumnNode) element).isEditable();
    }

    @Override
    protected Object getValue(Object element) {
        return ((ColumnNode) element).getFieldName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((ColumnNode) element).setFieldName(((String) value).trim());
        getViewer().update(element, null);
        owner.refreshColumns();
        owner.markDirty();
    }
}
