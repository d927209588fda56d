package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.SettingsMap;
import t3.utils.tutorial.TutorialType;

/**
 * The window commands that act on the active tab.
 */
final class TabCommands {

    private TabCommands() {
    }

    /** Fills the Help menu's Tutorials menu: each tutorial opens as a tab. */
    static void fillTutorialMenu(Menu menu, AppWindow window) {
        for (TutorialType type : TutorialType.values()) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(title(type));
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openTutorial(window, type)));
        }
    }

    private static String title(TutorialType type) {
        StringBuilder title = new StringBuilder();
        // A name such as FIRST_STEPS becomes "First Steps Tutorial", and the word SQL stays upper
        // case. Every part between underscores must be non-empty, or charAt(0) throws.
        for (String word : type.name().split("_")) {
            title.append(word.equals("SQL") ? word : word.charAt(0) + word.substring(1).toLowerCase()).append(' ');
        }
        return title.append("Tutorial").toString();
    }

    /** Opens the tutorial's tab; without a web browser component the user is told so. */
    static void openTutorial(AppWindow window, TutorialType type) {
        TabFolderEx folder = window.getActiveTabManager().getActiveFolder();
        try {
            type.createInAppTutorialTab(folder);
        } catch (SWTError e) {
            // Tab items left without content by the failed creation are disposed, so no empty tab
            // stays open.
            for (ManagedTabItem item : folder.getItems()) {
                if (item.getContent() == null) {
                    item.dispose();
                }
            }
            MessageBoxes.showError(window.getShellInstance(), "Tutorial",
                    "The tutorial needs a web browser component, which is not available here: " + e.getMessage());
        }
    }

    /** Saves the active tab's content; false when it has nothing to save. */
    static boolean save(AppWindow window) {
        TabContentComposite content = window.getActiveTabManager().getActiveContent();
        // Disposed content is not saved, and the command reports false.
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
        // Null covers no active tab, no content, disposed content, and content that gives no
        // state. No tab is added then.
        SettingsMap state = content == null || content.isDisposed() ? null : content.getState();
        if (state == null) {
            return false;
        }
        TabFolderEx folder = active.getFolder();
        // The copy goes right after the active tab.
        ManagedTabItem item = manager.addItem(folder, folder.indexOf(active) + 1, true);
        ParamBundle params = new ParamBundle("appWindow", window, "parent", folder, "tabItem", item);
        TabContentComposite copy = (TabContentComposite) ReadyAware.findContent(TabContentComposite.class, state, params);
        if (copy == null) {
            // When no content can be rebuilt from the state, the new item is disposed so no empty
            // tab is left.
            item.dispose();
            return false;
        }
        item.setControl(copy);
        // The active tab's title is taken only when the rebuilt content set none.
        if (item.getText().isEmpty()) {
            item.setText(active.getText());
        }
        item.setShowClose(true);
        manager.selectItem(item);
        return true;
    }
}
