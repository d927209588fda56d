/*
 * Selection listener that calls exportData on the given MainController each time the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerExportAdapter extends SelectionAdapter {

    final MainController controller;

    ControllerExportAdapter(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        controller.exportData();
    }

}
