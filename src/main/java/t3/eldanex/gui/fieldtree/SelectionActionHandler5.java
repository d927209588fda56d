package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#moveSelected()} when selected.
 */
class SelectionActionHandler5 extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the handler for the controller.
     * @param controller The controller that owns this tree.
     */
    SelectionActionHandler5(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#moveSelected()}.
     *
     * @param e The action selection event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Moves the selected fields through the controller on any selection event.
        owner.moveSelected();
    }
}
