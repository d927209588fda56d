package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#removeUnused()} when selected.
 */
class UnusedSelectionHandler extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the action for the controller.
     * @param controller The controller that owns this tree.
     */
    UnusedSelectionHandler(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /** Calls {@link FieldTreeController#removeUnused()} when the user selects it. */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the controller's removal of unused fields on any selection event.
        this.owner.removeUnused();
    }
}
