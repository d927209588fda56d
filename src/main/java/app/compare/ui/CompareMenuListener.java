package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the compare fields table when it opens: Add, and Remove for a selection.
 */
class CompareMenuListener extends MenuAdapter
{
    final ComparisonConfigDialog dialog;
    final Menu menu;

    CompareMenuListener(ComparisonConfigDialog dialog, Menu menu)
    {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        for (MenuItem item : menu.getItems())
        {
            item.dispose();
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add");
        add.addListener(SWT.Selection, event -> dialog.addCompareField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove\tDel");
        remove.setEnabled(dialog.compareTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, event -> dialog.removeCompareField());
    }
}
