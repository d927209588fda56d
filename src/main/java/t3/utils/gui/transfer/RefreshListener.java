/*
 * Selection handler that refreshes its TargetViewer when selected.
 */
package t3.utils.gui.transfer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.WidgetUtils;

class RefreshListener extends SelectionAdapter {
    RefreshListener(final TargetViewer _owner) {
        owner = _owner;
    }

    public void widgetSelected(final SelectionEvent _event) {
        // Skips the refresh once the viewer's control is disposed, since touching a disposed SWT
        // widget throws.
        if(!WidgetUtils.isDisposed(owner.control)) {
            owner.refresh();
        }
    }

    final TargetViewer owner;
}
