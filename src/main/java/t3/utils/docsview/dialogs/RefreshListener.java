/*
 * On each selection of the widget it is attached to, calls refresh on the viewer held by the given
 * Content.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final Content owner;

    RefreshListener(Content content) {
        owner = content;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.viewer.refresh();
    }
}
