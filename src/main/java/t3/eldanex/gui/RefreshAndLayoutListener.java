/*
 * Selection listener that refreshes the main controller and then updates its layout, in that
 * order, so the layout pass runs after the refresh.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndLayoutListener extends SelectionAdapter {

    final MainController controller;

    RefreshAndLayoutListener(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        controller.refresh();
        controller.updateLayout();
    }

}
