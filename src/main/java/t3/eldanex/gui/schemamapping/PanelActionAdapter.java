/*
 * On selection, checks every entry by calling checkAll on the panel's owner. The owner field
 * stored here plays no part in the call.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelActionAdapter extends SelectionAdapter {
    final ImportPanel panel;
    final QueryNameTooLongException owner;

    PanelActionAdapter(ImportPanel panel, QueryNameTooLongException owner) {
        super();
        this.panel = panel;
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        this.panel.owner.checkAll();
    }
}
