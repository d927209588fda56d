/*
 * Selection handler that, on each click, moves all of its DualListPage's included items back into
 * the excluded list.
 */
package t3.utils.gui.transfer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveAllLeftListener extends SelectionAdapter {
    MoveAllLeftListener(final DualListPage _owner) {
        owner = _owner;
    }

    public void widgetSelected(final SelectionEvent _event) {
        owner.moveToExcluded(true);
    }

    final DualListPage owner;
}
