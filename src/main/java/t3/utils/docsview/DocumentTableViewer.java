package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer of the program's lists: its label providers' tooltips are shown, and refreshes
 * that arrive after the table is gone are dropped.
 */
public class DocumentTableViewer extends TableViewer {

    private TableViewerFocusCellManager focusCellManager;

    public DocumentTableViewer(Table table) {
        super(table);
        // Without this, the tooltip texts of the label providers are never shown.
        ColumnViewerToolTipSupport.enableFor(this);
    }

    /**
     * Skipped once the table is disposed, because touching a disposed widget throws SWTException.
     * Refreshes can still arrive after the view is gone.
     */
    @Override
    public void refresh() {
        if (!getTable().isDisposed()) {
            super.refresh();
        }
    }

    @Override
    public void refresh(Object element) {
        if (!getTable().isDisposed()) {
            super.refresh(element);
        }
    }

    /** The manager that follows the focused cell, for keyboard editing of cells. */
    public void setFocusCellManager(TableViewerFocusCellManager manager) {
        this.focusCellManager = manager;
    }

    /** The focused cell; null without a focus cell manager or focus. */
    public ViewerCell getFocusCell() {
        // Without a manager there is no focus cell, and null is returned rather than throwing.
        return focusCellManager == null ? null : focusCellManager.getFocusCell();
    }
}
