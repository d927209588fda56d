/*
 * Selection listener that calls copy on the given MainController each time the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerCopyAdapter extends SelectionAdapter {

    final MainController controller;

    ControllerCopyAdapter(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        controller.copy();
    }
}
