/*
 * Each row's check box in the column table mirrors ColumnNode.isIncluded, and no row is ever shown
 * grayed. Every element must be a ColumnNode, or the cast throws.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

/** A column is checked while it is imported. */
class ColumnCheckStateProvider implements ICheckStateProvider {

    final SqlImportTab owner;

    ColumnCheckStateProvider(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((ColumnNode) element).isIncluded();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
