package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#deleteSelected()} when selected.
 */
class SelectionActionHandler3 extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the handler for the controller.
     * @param controller The controller that owns this tree.
     */
    SelectionActionHandler3(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#deleteSelected()} to delete the selected fields.
     * @param e The action selection event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Deletes the selected fields through the controller on any selection event. No
        // confirmation is given here.
        owner.deleteSelected();
    }
}
