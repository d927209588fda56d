package t3.eldanex.gui;

import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * The window commands that act on the active tab.
 */
final class TabCommands {

    private TabCommands() {
    }

    /** Saves the active tab's content; false when it has nothing to save. */
    static boolean save(AppWindow window) {
        TabContentComposite content = window.getActiveTabManager().getActiveContent();
        if (content instanceof Saveable && !content.isDisposed()) {
            ((Saveable) content).save();
            return true;
        }
        return false;
    }

    /**
     * Opens a copy of the active tab next to it (rebuilt from the tab's state); false when there
     * is no tab or its content cannot be copied.
     */
    static boolean openNewTab(AppWindow window) {
        TabManager manager = window.getActiveTabManager();
        ManagedTabItem active = manager.getActiveItem();
        TabContentComposite content = active == null ? null : active.getContent();
        SettingsMap state = content == null || content.isDisposed() ? null : content.getState();
        if (state == null) {
            return false;
        }
        TabFolderEx folder = active.getFolder();
        ManagedTabItem item = manager.addItem(folder, folder.indexOf(active) + 1, true);
        ParamBundle params = new ParamBundle("appWindow", window, "parent", folder, "tabItem", item);
        TabContentComposite copy = (TabContentComposite) ReadyAware.findContent(TabContentComposite.class, state, params);
        if (copy == null) {
            item.dispose();
            return false;
        }
        item.setControl(copy);
        if (item.getText().isEmpty()) {
            item.setText(active.getText());
        }
        item.setShowClose(true);
        manager.selectItem(item);
        return true;
    }
}
