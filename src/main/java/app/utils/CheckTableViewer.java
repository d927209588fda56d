package app.utils;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/** A table of rows with check boxes, several rows selectable. */
public class CheckTableViewer extends CheckboxTableViewer {

    private TableViewerFocusCellManager focusCellManager;

    /**
     * Package-private: build through create so the table has the check style.
     */
    CheckTableViewer(Table table) {
        super(table);
    }

    /** The manager that follows the focused cell (it hooks itself to this viewer as it is made). */
    public void setFocusCellManager(TableViewerFocusCellManager manager) {
        // Only keeps the reference; the manager hooks itself to the viewer when it is made.
        this.focusCellManager = manager;
    }

    public TableViewerFocusCellManager getFocusCellManager() {
        return focusCellManager;
    }

    public static CheckTableViewer create(Composite parent) {
        // CHECK puts a box on each row; MULTI with FULL_SELECTION selects whole rows, several at
        // once.
        return new CheckTableViewer(new Table(parent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
    }
}
