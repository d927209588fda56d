package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/** Cells are edited on a click into them, by the program, or on Enter or F2 on the selected row. */
public class CellEditorActivation extends ColumnViewerEditorActivationStrategy {

    public CellEditorActivation(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        // && binds tighter than ||, so the key test applies only to KEY_PRESSED. Tabbing also
        // starts editing, and keypad Enter does not.
        return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
                || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
                || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                || event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
                        && (event.keyCode == SWT.CR || event.keyCode == SWT.F2);
    }
}
