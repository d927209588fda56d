package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link FieldTreeController#expandAll()} when selected.
 */
class ViewSelectionHandler extends SelectionAdapter {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs this handler.
     * @param controller The controller that owns this tree.
     */
    ViewSelectionHandler(FieldTreeController controller) {
        super();
        owner = controller;
    }
    /** Expands the tree when selected. */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Expands every node of the owner's tree, whichever control fired the event.
        owner.expandAll();
    }
}
