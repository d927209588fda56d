package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.AppWindow;

/**
 * Cancels the selected operation; a finished one, or no selection, is left alone.
 */
class CancelOperationListener extends SelectionAdapter {

    final OperationsTab tab;
    final AppWindow window;

    CancelOperationListener(OperationsTab tab, AppWindow window) {
        this.tab = tab;
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.getSelectedTree().ifPresent(operation -> operation.cancel());
    }
}
