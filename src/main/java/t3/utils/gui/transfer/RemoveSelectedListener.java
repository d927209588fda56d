package t3.utils.gui.transfer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the "<" button: moves the selected items of the included list back to the excluded list.
 */
class RemoveSelectedListener extends SelectionAdapter {
    RemoveSelectedListener(final DualListPage _owner) {
        owner = _owner;
    }

    public void widgetSelected(final SelectionEvent _event) {
        owner.moveToExcluded(false);
    }

    final DualListPage owner;
}
