/*
 * Selection listener that brings the main controller's application window to the front whenever
 * the widget it is attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowListener extends SelectionAdapter {

    final MainController controller;

    AppWindowListener(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        controller.appWindow.bringToFront();
    }

}
