/*
 * Selection listener that asks the main controller to open help whenever the widget it listens to
 * is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerHelp extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerHelp(MainController controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent e) {
        controller.openHelp();
    }

}
