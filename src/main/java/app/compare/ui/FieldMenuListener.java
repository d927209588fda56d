/*
 * Rebuilds a table's context menu each time it opens. It adds an Add item that runs the add action
 * and a Remove item that runs the remove action and is enabled only while the table has a
 * selection. Subclasses supply only the table and the two actions.
 */
package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/**
 * Fills the context menu of a fields table when it opens: Add, and Remove for a selection.
 */
abstract class FieldMenuListener extends MenuAdapter
{
    private final Menu menu;
    private final Table table;
    private final Runnable add;
    private final Runnable remove;

    FieldMenuListener(Menu menu, Table table, Runnable add, Runnable remove)
    {
        this.menu = menu;
        this.table = table;
        this.add = add;
        this.remove = remove;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        // The old items are disposed first; otherwise each opening would append another Add and
        // Remove pair.
        for (MenuItem item : menu.getItems())
        {
            item.dispose();
        }
        MenuItem addItem = new MenuItem(menu, SWT.PUSH);
        addItem.setText("Add");
        addItem.addListener(SWT.Selection, event -> add.run());
        MenuItem removeItem = new MenuItem(menu, SWT.PUSH);
        // The tab shows Del as accelerator text at the right of the item; no key binding is set
        // here.
        removeItem.setText("Remove\tDel");
        removeItem.setEnabled(table.getSelectionCount() > 0);
        removeItem.addListener(SWT.Selection, event -> remove.run());
    }
}
