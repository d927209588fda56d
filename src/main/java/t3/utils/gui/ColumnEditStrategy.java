package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * When a cell of a table or tree starts editing: on a double click, on F2 or Enter, when tabbing
 * to it, or when the program asks.
 */
public class ColumnEditStrategy extends ColumnViewerEditorActivationStrategy {

    public ColumnEditStrategy(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            // A single click does not start editing, so a row can be selected without opening an
            // editor.
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // Keypad Enter counts as well as the main Enter key.
                return event.keyCode == SWT.F2 || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR;
            default:
                return false;
        }
    }
}
