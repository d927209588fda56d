package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Marks the focused cell of a viewer whose cells are edited from the keyboard (handed to a
 * TableViewerFocusCellManager).
 */
public class FocusStrategy extends FocusCellOwnerDrawHighlighter {

    /**
     * Highlights the focused cell by owner draw. Give it to the same viewer's manager.
     */
    public FocusStrategy(ColumnViewer viewer) {
        super(viewer);
    }
}
