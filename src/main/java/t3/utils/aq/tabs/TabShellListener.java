package t3.utils.aq.tabs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import t3.eldanex.gui.AppWindow;

/**
 * Follows the window of a tab folder: when it becomes active its tabs are the ones commands act
 * on; when a window of detached tabs is closed, its tabs go back to the main window.
 */
class TabShellListener extends ShellAdapter {

    final TabManager tabManager;
    final TabFolderEx folder;

    TabShellListener(TabManager tabManager, TabFolderEx folder) {
        this.tabManager = tabManager;
        this.folder = folder;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        // A disposed manager is never registered again.
        if (AppWindow.current() != null && !tabManager.isDisposed()) {
            AppWindow.current().registerManager(tabManager);
        }
    }

    @Override
    public void shellClosed(ShellEvent e) {
        AppWindow window = AppWindow.current();
        // Nothing moves during shutdown or when the main window itself closes.
        if (window == null || window.isShutdown() || tabManager.getShell() == AppWindow.getShell()) {
            return;
        }
        TabManager main = window.getTabManager();
        // Tabs cannot go back when there is no live main manager, or when this is it.
        if (main == null || main == tabManager || main.isDisposed()) {
            return;
        }
        TabFolderEx target = main.getActiveFolder();
        // Each tab moves only while it and the target folder are alive. Tabs without content stay
        // and close with the window.
        for (ManagedTabItem item : tabManager.getAllItems()) {
            if (!item.isDisposed() && item.getContent() != null && target != null && !target.isDisposed()) {
                main.moveItem(item, target, -1);
            }
        }
    }
}
