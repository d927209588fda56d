/*
 * Selection listener that asks the main controller to show the About dialog each time the widget
 * it listens to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerAbout extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerAbout(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.showAboutDialog();
    }

}
