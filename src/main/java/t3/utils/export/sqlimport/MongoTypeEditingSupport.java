/*
 * Edits a column's field type through a read-only combo box of the selectable FieldTypes. The
 * combo works with item indexes, so getValue turns the row's type into its index in TYPES and
 * setValue turns the chosen index back into a type.
 */
package t3.utils.export.sqlimport;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import utils.document.FieldType;

/** Chooses the type of the field a column goes into. */
class MongoTypeEditingSupport extends EditingSupport {

    /**
     * Built once, in the same order as the combo's items; the index mapping depends on that shared
     * order.
     */
    private static final FieldType[] TYPES = FieldType.getSelectableTypes();

    final SqlImportTab owner;
    private final ComboBoxCellEditor editor;

    MongoTypeEditingSupport(SqlImportTab owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
        editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(),
                Arrays.stream(TYPES).map(FieldType::toString).toArray(String[]::new), SWT.READ_ONLY);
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
        // A type that is not among the selectable ones gives -1, so no item is selected.
        return Arrays.asList(TYPES).indexOf(((ColumnNode) element).getType());
    }

    @Override
    protected void setValue(Object element, Object value) {
        // A negative index, meaning nothing was chosen, changes nothing. Choosing the third item
        // gives 2 and sets TYPES[2].
        if ((Integer) value >= 0) {
            ((ColumnNode) element).setType(TYPES[(Integer) value]);
            getViewer().update(element, null);
            owner.refreshColumns();
            owner.markDirty();
        }
    }
}
