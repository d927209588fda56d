/*
 * Selection listener that calls activate on the given MainController's appWindow each time the
 * widget it is attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerAppWindowAdapter extends SelectionAdapter {

    final MainController controller;

    ControllerAppWindowAdapter(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        controller.appWindow.activate();
    }
}
