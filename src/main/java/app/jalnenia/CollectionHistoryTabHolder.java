/*
 * Adds Reload and Refresh Conflicts push buttons to the history tab's bar. Reload is handled by
 * AsyncRefreshListener and Refresh Conflicts by RefreshListener; each listener gets this holder
 * and reaches the tab through its tab field.
 */
package app.jalnenia;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** The history tab's buttons that read its actions again. */
class CollectionHistoryTabHolder {

    final CollectionHistoryTab tab;

    CollectionHistoryTabHolder(CollectionHistoryTab tab, Composite bar) {
        this.tab = tab;
        Button reload = new Button(bar, SWT.PUSH);
        reload.setText("Reload");
        reload.setToolTipText("Reads the recorded actions of the collection again");
        reload.addSelectionListener(new AsyncRefreshListener(this));
        Button refresh = new Button(bar, SWT.PUSH);
        refresh.setText("Refresh Conflicts");
        refresh.setToolTipText("Forgets the conflicts found so far and scans the chosen action again");
        refresh.addSelectionListener(new RefreshListener(this));
    }
}
