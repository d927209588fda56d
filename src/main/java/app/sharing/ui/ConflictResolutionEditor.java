/*
 * Makes the resolution column of a conflict tree editable for shared resources through a read-only
 * drop-down. The chosen resolution is kept in the tree's map, keyed by the resource's uuid.
 */
package app.sharing.ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;

import t3.sharing.ui.model.SharedResource;
import t3.utils.widgets.ColumnEditor;

/** Chooses the resolution of one conflict from a drop-down list. */
class ConflictResolutionEditor extends ColumnEditor {

    final ConflictResolutionTree tree;
    final TreeViewer viewer;

    ConflictResolutionEditor(ConflictResolutionTree tree, TreeViewer viewer) {
        super(viewer);
        this.tree = tree;
        this.viewer = viewer;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof SharedResource;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The texts follow the order of ConflictResolution.getValues(), so a combo index maps
        // straight back to a value in getValue and setValue.
        String[] texts = Arrays.stream(ConflictResolution.getValues()).map(ConflictResolution::getTextToDisplay).toArray(String[]::new);
        return new ComboBoxCellEditor(viewer.getTree(), texts, SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        return Arrays.asList(ConflictResolution.getValues()).indexOf(tree.getResolutionFor(element));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // An index below zero, as when nothing is chosen, leaves the resolution as it was. The
        // update call redraws the row so the column shows the new text.
        if (index >= 0) {
            tree.getResolutions().put(((SharedResource) element).getUuid(), ConflictResolution.getValues()[index]);
            viewer.update(element, null);
        }
    }
}
