/*
 * Selection listener that calls close on the given MainController each time the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerCloseAdapter extends SelectionAdapter {

    final MainController controller;

    ControllerCloseAdapter(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        controller.close();
    }
}
