package app.utils;

import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.Refreshable;

/**
 * What the tab menus and buttons do to a tab: close (after asking its content), lock against
 * closing, refresh.
 */
public final class TabActions {

    /**
     * Key of the tab data entry that holds Boolean.TRUE while the tab is locked.
     */
    private static final String LOCKED = "locked";

    private TabActions() {
    }

    /** Whether the tab may close: it is not locked and its content agrees. */
    public static boolean confirmClose(ManagedTabItem tab) {
        // A missing or disposed tab never closes through here.
        if (tab == null || tab.isDisposed()) {
            return false;
        }
        if (isLocked(tab)) {
            return false;
        }
        TabContentComposite content = tab.getContent();
        // Disposed content is not asked, and the tab then closes without confirmation.
        if (content instanceof CloseConfirmable && !content.isDisposed()) {
            // The content's own confirmation decides, called with false.
            return ((CloseConfirmable) content).closeWithConfirmation(false);
        }
        return true;
    }

    /** Whether all the tabs may close (the window is closing). */
    public static boolean canCloseTabs(ManagedTabItem[] tabs) {
        // Unlike confirmClose, this ignores locks. Disposed tabs are skipped, and the first
        // content that refuses ends the loop.
        for (ManagedTabItem tab : tabs) {
            if (tab.isDisposed()) {
                continue;
            }
            TabContentComposite content = tab.getContent();
            if (content instanceof CloseConfirmable && !content.isDisposed()
                    && !((CloseConfirmable) content).closeWithConfirmation(false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLocked(ManagedTabItem tab) {
        // Only Boolean.TRUE counts, so a tab whose entry was never set (null) is unlocked.
        return Boolean.TRUE.equals(tab.getData(LOCKED));
    }

    /** Locks the tab against closing, or unlocks a locked one. */
    public static void lockTab(ManagedTabItem tab) {
        // Each call toggles the lock.
        boolean locked = !isLocked(tab);
        tab.setData(LOCKED, locked);
        // The close button is hidden while the tab is locked and shown again once it is unlocked.
        tab.setShowClose(!locked);
        tab.refreshTab();
    }

    /** Reloads what the tab shows, when its content can. */
    public static void refreshTab(ManagedTabItem tab) {
        TabContentComposite content = tab.getContent();
        if (content instanceof Refreshable && !content.isDisposed()) {
            ((Refreshable) content).refresh();
        }
    }
}
