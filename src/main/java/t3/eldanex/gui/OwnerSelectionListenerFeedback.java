/*
 * Selection listener that calls the main controller's openFeedback action each time the widget it
 * listens to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerFeedback extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerFeedback(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        controller.openFeedback();
    }

}
