/*
 * Selection listener that opens the owning AiHelperPanel's settings each time its widget is
 * selected.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter {

    final AiHelperPanel owner;

    OwnerSelectionListener(AiHelperPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.openSettings();
    }

}
