/*
 * Selection listener that opens a popup by passing the toolbar's shell, the stored title and
 * width, 200 and the toolbar itself to PopupShells.createPopup. It then shows and focuses the
 * popup and clears the item's tooltip. All four fields are fixed at construction.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.PopupShells;

class HelpOpener extends SelectionAdapter {


    final ToolBar target;
    final String title;
    final int width;
    final ToolItem item;

    HelpOpener(ToolBar target, String title, int width, ToolItem item) {
        this.target = target;
        this.title = title;
        this.width = width;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        final Shell dialog = PopupShells.createPopup(
            target.getShell(), title, width, 200, target);
        dialog.setVisible(true);
        dialog.setFocus();
        item.setToolTipText(null);

    }

}
