package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the match fields table when it opens: Add, and Remove for a selection.
 */
class MatchMenuListener extends MenuAdapter
{
    final ComparisonConfigDialog dialog;
    final Menu menu;

    MatchMenuListener(ComparisonConfigDialog dialog, Menu menu)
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
        add.addListener(SWT.Selection, event -> dialog.addMatchField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove\tDel");
        remove.setEnabled(dialog.matchTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, event -> dialog.removeMatchField());
    }
}
