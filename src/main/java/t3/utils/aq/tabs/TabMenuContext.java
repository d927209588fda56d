/*
 * Builds a fresh menu for the tab under the pointer each time the folder fires this listener,
 * adding items according to the tab's state and content, and disposes the menu after it hides.
 * Each item forwards to the tab manager, to the main window's manager or to a listener holding
 * this context and the tab.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TabActions;
import t3.eldanex.gui.AppWindow;
import t3.utils.gui.Refreshable;
import t3.utils.widgets.ColorMenus;

/**
 * The context menu of a tab: close, lock, refresh, split the folder, detach into a window of its
 * own, move back to the main window, and the tab's colour.
 */
class TabMenuContext implements Listener {

    final TabManager tabManager;
    final TabFolderEx folder;

    TabMenuContext(TabManager tabManager, TabFolderEx folder) {
        this.tabManager = tabManager;
        this.folder = folder;
    }

    @Override
    public void handleEvent(Event event) {
        // The event gives display coordinates; findItemAt needs folder coordinates, while
        // setLocation below takes the display ones.
        Point point = folder.toControl(event.x, event.y);
        ManagedTabItem tab = folder.findItemAt(point);
        if (tab == null) {
            return;
        }
        Menu menu = new Menu(folder);
        // Disposal waits for asyncExec so that a chosen item's selection can still be delivered
        // after Hide.
        menu.addListener(SWT.Hide, e -> folder.getDisplay().asyncExec(menu::dispose));

        if (tab.getShowClose()) {
            add(menu, "Close", new CloseTabSelectionListener(this, tab));
        }
        add(menu, TabActions.isLocked(tab) ? "Unlock" : "Lock", new LockTabSelectionListener(this, tab));
        if (tab.getContent() instanceof Refreshable) {
            add(menu, "Refresh", new RefreshTabSelectionListener(this, tab));
        }
        // Split items need at least two tabs in the folder and a manager that allows splitting.
        if (folder.getItemCount() > 1 && tabManager.canSplit()) {
            new MenuItem(menu, SWT.SEPARATOR);
            add(menu, "Split Right", SelectionListener.widgetSelectedAdapter(e -> tabManager.splitItem(tab, SWT.HORIZONTAL)));
            add(menu, "Split Down", new MoveTabSelectionListener(this, tab));
        }
        TabContentComposite content = tab.getContent();
        boolean detachable = content != null && content.allowsDetach();
        TabManager main = AppWindow.current() == null ? null : AppWindow.current().getTabManager();
        if (detachable) {
            new MenuItem(menu, SWT.SEPARATOR);
            add(menu, "Detach", new DetachTabSelectionListener(this, tab));
            // Offered only from a different manager while the main one is still alive; the tab
            // goes to the main manager's active folder with index -1.
            if (main != null && main != tabManager && !main.isDisposed()) {
                add(menu, "Move to Main Window",
                    SelectionListener.widgetSelectedAdapter(e -> main.moveItem(tab, main.getActiveFolder(), -1)));
            }
        }
        new MenuItem(menu, SWT.SEPARATOR);
        // The colour item reads the current colour through getTabColor and writes the chosen one
        // back through setTabColor.
        ColorMenus.createColorMenuItem(menu, color -> tab.setTabColor((Color) color), tab::getTabColor);
        menu.setLocation(event.x, event.y);
        menu.setVisible(true);
    }

    private static void add(Menu menu, String text, SelectionListener listener) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(listener);
    }
}
