package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#runAction()} when selected.
 */
class ActionSelectionHandler extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs this handler for the controller.
     * @param controller The controller that owns this tree.
     */
    ActionSelectionHandler(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /** Calls {@link FieldTreeController#runAction()} when selected. */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the controller's current action on any selection event.
        owner.runAction();
    }
}
