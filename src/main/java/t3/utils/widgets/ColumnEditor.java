package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/** Edits the cells of a column of an {@link EditableTreePanel}. */
public abstract class ColumnEditor extends EditingSupport {

    /**
     * Subclasses supply the cell editor, the value access and when a cell can be edited.
     */
    protected ColumnEditor(ColumnViewer viewer) {
        super(viewer);
    }
}
