package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.AppWindow;

/**
 * When a tab is brought to front: it becomes the manager's active item, its content is told, and
 * a window of its own takes the tab's title.
 */
class ShellSelectionListener extends SelectionAdapter {

    final TabManager tabManager;
    final Shell shell;

    ShellSelectionListener(TabManager tabManager, Shell shell) {
        this.tabManager = tabManager;
        this.shell = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections of other item kinds, or of disposed items, are ignored.
        if (!(e.item instanceof ManagedTabItem) || e.item.isDisposed()) {
            return;
        }
        ManagedTabItem item = (ManagedTabItem) e.item;
        tabManager.setActiveItem(item);
        TabContentComposite content = item.getContent();
        if (content != null && !content.isDisposed()) {
            content.onActivated();
        }
        if (AppWindow.current() != null) {
            // The main window keeps its own title; only a window of detached tabs takes the tab's
            // title.
            if (shell != AppWindow.getShell() && !shell.isDisposed()) {
                shell.setText(item.getText());
            }
            // This is registered again on every selection, just as when the window becomes active.
            AppWindow.current().registerManager(tabManager);
        }
    }
}
