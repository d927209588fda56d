/*
 * Binds one listener to one page-changed event, so the event can be delivered through JFace's
 * SafeRunnable exception handling.
 */
package t3.utils.gui.transfer;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;

import t3.utils.gui.wizard.WizardDialog;

class PageChangedRunnable extends SafeRunnable {
    PageChangedRunnable(
        final WizardDialog _owner,
        final IPageChangedListener _listener,
        final PageChangedEvent _event) {

        owner = _owner;
        listener = _listener;
        event = _event;
    }

    @Override
    public void run() {
        // Each run notifies only the listener given at construction, with the event fixed at
        // construction.
        listener.pageChanged(event);
    }

    final IPageChangedListener listener;
    final WizardDialog owner;
    final PageChangedEvent event;
}
