/*
 * Selection listener that passes the selected link's text to the openLink method of the
 * LinkHandler given at construction.
 */
package t3.common.license.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LinkTextDelegateListener extends SelectionAdapter {

    final LinkHandler listener;

    LinkTextDelegateListener(LinkHandler listener) {
        this.listener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        listener.openLink(e.text);
    }
}
