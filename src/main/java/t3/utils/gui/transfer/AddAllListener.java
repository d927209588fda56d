package t3.utils.gui.transfer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the ">>" button: moves every item from the excluded list to the included list.
 */
class AddAllListener extends SelectionAdapter {
    AddAllListener(final DualListPage _owner) {
        owner = _owner;
    }

    public void widgetSelected(final SelectionEvent _event) {
        owner.moveToIncluded(true);
    }

    final DualListPage owner;
}
