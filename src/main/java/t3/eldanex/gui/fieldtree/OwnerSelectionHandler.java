package t3.eldanex.gui.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link SchemaPanel#handleSelection()} when selected.
 */
class OwnerSelectionHandler extends SelectionAdapter {
    /** The owner of this action. */
    final SchemaPanel owner;
    /**
     * Constructs this handler for the owner of the action(s).
     * @param owner The owner of this action.
     */
    OwnerSelectionHandler(SchemaPanel owner) {
        super();
        this.owner = owner;
    }
    /**
     * Calls {@link SchemaPanel#handleSelection()}.
     * @param e The event.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards the selection to the panel, which decides what to do with it.
        this.owner.handleSelection();
    }
}
