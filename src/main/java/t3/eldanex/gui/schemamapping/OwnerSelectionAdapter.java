/*
 * Refreshes its owner whenever the attached widget is selected; the event itself is ignored.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {
    final QueryNameTooLongException owner;

    OwnerSelectionAdapter(QueryNameTooLongException owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        this.owner.refresh();
    }
}
