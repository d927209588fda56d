/*
 * Selection listener that calls delete on the given MainController each time the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerDeleteAdapter extends SelectionAdapter {

    final MainController controller;

    ControllerDeleteAdapter(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        controller.delete();
    }
}
