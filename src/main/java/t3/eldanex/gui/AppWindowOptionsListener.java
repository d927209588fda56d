/*
 * Selection listener that opens the options of the controller's application window, calling
 * show(true) on them, whenever its widget is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowOptionsListener extends SelectionAdapter {

    final MainController controller;

    AppWindowOptionsListener(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.appWindow.getOptions().show(true);
    }

}
