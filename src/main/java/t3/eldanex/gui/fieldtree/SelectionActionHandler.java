package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#applySelection()} when selected.
 */
class SelectionActionHandler extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the action for the controller.
     * @param controller The controller that owns this tree.
     */
    SelectionActionHandler(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#applySelection()}.
     * @param e The action selection event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Applies the current selection through the controller on any selection event.
        owner.applySelection();
    }
}
