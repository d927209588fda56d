package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#groupSelected()} when selected.
 */
class SelectionActionHandler2 extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the handler for the controller.
     * @param controller The controller that owns this tree.
     */
    SelectionActionHandler2(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#groupSelected()}.
     * @param e The action selection event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Groups the selected fields through the controller on any selection event.
        owner.groupSelected();
    }
}
