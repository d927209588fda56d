package t3.utils.gui.transfer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the ">" button: moves the selected items of the excluded list to the included list.
 */
class AddSelectedListener extends SelectionAdapter {
    AddSelectedListener(final DualListPage _owner) {
        owner = _owner;
    }

    public void widgetSelected(final SelectionEvent _event) {
        owner.moveToIncluded(false);
    }

    final DualListPage owner;
}
