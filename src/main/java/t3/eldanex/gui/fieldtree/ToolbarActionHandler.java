package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#reloadFields()} when selected.
 */
class ToolbarActionHandler extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the handler for the controller.
     * @param controller The controller that owns this tree.
     */
    ToolbarActionHandler(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /** Calls {@link FieldTreeController#reloadFields()} when the action is triggered. */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reloads the fields on any selection event of the widget this is attached to.
        this.owner.reloadFields();
    }
}
