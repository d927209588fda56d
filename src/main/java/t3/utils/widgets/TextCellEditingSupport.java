package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;

/** Editing of a tree or table column's cells as text. */
public abstract class TextCellEditingSupport extends ViewerEditingSupportBase {

    /**
     * Adds nothing to its base; subclasses give getValue and setValue.
     */
    protected TextCellEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }
}
