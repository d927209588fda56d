/*
 * Adapts a Runnable to SWT selection events for addActionLink; each selection runs the action, and
 * the event itself is not used.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;
    final ActivationPage page;

    RunnableSelectionListener(ActivationPage thePage, Runnable theAction) {
        this.page = thePage;
        this.action = theAction;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        action.run();
    }
}
