package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#editField()} when selected.
 */
class SelectionActionHandler4 extends SelectionAdapter {
    final FieldTreeController owner;
    /**
     * Constructs the handler for the controller.
     * @param controller The controller that owns the tree.
     */
    SelectionActionHandler4(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /**
     * Calls {@link FieldTreeController#editField()}.
     * @param e The action selection event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Starts editing the selected field through the controller on any selection event.
        owner.editField();
    }
}
