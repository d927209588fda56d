/*
 * Selection listener that has the main controller show the keyboard shortcuts each time the widget
 * it listens to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerShortcuts extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerShortcuts(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.showKeyboardShortcuts();
    }

}
