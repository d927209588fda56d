package t3.eldanex.gui;

import java.nio.file.Path;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppDataDirectory;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.aq.tabs.TreeViewerBase;
import t3.utils.aq.tabs.WindowLayoutState;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.state.SettingsRegistry;

/**
 * The main window's tabs and the windows of detached tabs: restored from the saved session when
 * the window opens, saved while they change and when the window closes.
 */
final class WindowTabs {

    /** Name of the session file in the program's data folder. */
    static final String SESSION_FILE = "session.json";
    /** Id of the main window's tab layout in the session. */
    static final String MAIN_ROOT = "main";

    private final TreeViewerBase main;
    private TabManager active;
    private boolean shutdown;

    WindowTabs(Composite parent) {
        this(parent, AppDataDirectory.resolve(SESSION_FILE));
    }

    WindowTabs(Composite parent, Path sessionFile) {
        SettingsRegistry registry = SettingsRegistry.getInstance();
        // The session is loaded before the main viewer is made, so the viewer can start from the
        // saved main layout.
        registry.load(sessionFile);
        SettingsMap saved = registry.getRoot(MAIN_ROOT);
        main = ReadyAware.withCurrentSettings(saved,
                () -> new TreeViewerBase(parent, this::initFolder, WindowLayoutState.PRIMARY));
        registry.bindRoot(main, MAIN_ROOT);
        // Any change in the registry saves every window again.
        registry.addChangeListener(component -> persistAll());
        active = main;
    }

    /** Restores the tabs' content and the windows of detached tabs (the window is open). */
    void open() {
        AppWindow.getInstance().getConnectionStore().getTree().setOpenHandler(CollectionTabs.INSTANCE::open);
        main.markReady();
        SettingsRegistry registry = SettingsRegistry.getInstance();
        for (String id : registry.getRootIds()) {
            SettingsMap saved = registry.getRoot(id);
            // Only windows of detached tabs are restored here; the main layout was read in the
            // constructor.
            if (!MAIN_ROOT.equals(id) && saved != null && WindowLayoutState.UNDOCKED.equals(saved.getType())) {
                TreeViewerBase.restoreWindow(main.getShell().getDisplay(), id, saved, this::initFolder);
            }
        }
        // Once opening is done, commands act on the main window, whatever restoring selected.
        active = main;
    }

    /** Saves the layout and tabs of every window. */
    void persistAll() {
        for (TabManager manager : TabManager.getManagers()) {
            // Managers that cannot save state, or are already disposed, are skipped.
            if (manager instanceof ReadyAware && !manager.isDisposed()) {
                ((ReadyAware) manager).persistSettings();
            }
        }
    }

    /**
     * The main window is closing: saves the session and asks the tabs whether they may close.
     * Returns false (and goes on saving) when one of them refuses.
     */
    boolean close() {
        // Saved first, so the frozen session holds the latest layout.
        persistAll();
        SettingsRegistry.getInstance().saveAndFreeze();
        if (!TabManager.canCloseAll()) {
            // A tab refused to close: unfreezing lets later changes be saved again.
            SettingsRegistry.getInstance().resume();
            return false;
        }
        // This is set only after every tab agreed to close.
        shutdown = true;
        for (TabManager manager : TabManager.getManagers()) {
            Shell shell = manager.getShell();
            // The main window's shell is left open; only the windows of detached tabs are disposed
            // here.
            if (shell != null && shell != main.getShell() && !shell.isDisposed()) {
                shell.dispose();
            }
        }
        return true;
    }

    boolean isShutdown() {
        return shutdown;
    }

    TreeViewerBase getMain() {
        return main;
    }

    /** The tabs commands act on: those of the window used last. */
    TabManager getActive() {
        // Falls back to the main window when the last-used window is gone.
        if (active == null || active.isDisposed()) {
            active = main;
        }
        return active;
    }

    void registerManager(TabManager manager) {
        // A null or disposed manager leaves the active one unchanged.
        if (manager != null && !manager.isDisposed()) {
            active = manager;
        }
    }

    /** Makes the manager's window the one in use and brings it to front. */
    void activateTabManager(TabManager manager) {
        registerManager(manager);
        Shell shell = manager.getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.setActive();
        }
    }

    /** The first open tab (of any window) the test accepts, {@code null} when none does. */
    ManagedTabItem findTabItem(Function<ManagedTabItem, Boolean> test) {
        for (ManagedTabItem item : TabManager.getLiveItems()) {
            // A null answer from the test counts as no.
            if (!item.isDisposed() && Boolean.TRUE.equals(test.apply(item))) {
                return item;
            }
        }
        return null;
    }

    /** Moves the tab showing the content into a window of its own. */
    void detachContent(TabContentComposite content) {
        for (TabManager manager : TabManager.getManagers()) {
            // Disposed managers are skipped. Only the first manager holding the content detaches
            // it.
            ManagedTabItem item = manager.isDisposed() ? null : manager.findItemByContent(content);
            if (item != null) {
                manager.detachItem(item, null);
                return;
            }
        }
    }

    /**
     * Sets up a folder of a window of detached tabs: a button that moves the selected tab back to
     * the main window.
     */
    private void initFolder(TabFolderEx folder) {
        // The main window gets no button. A folder that already has a top-right control is left
        // alone, so a second call adds no second button.
        if (folder.getShell() == main.getShell() || folder.getTopRight() != null) {
            return;
        }
        ToolBar bar = new ToolBar(folder, SWT.FLAT | SWT.RIGHT);
        ToolItem back = new ToolItem(bar, SWT.PUSH);
        back.setText("To Main Window");
        back.setToolTipText("Move this tab back to the main window");
        back.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            ManagedTabItem item = folder.getSelectedItem();
            // Nothing moves once the main viewer is disposed.
            if (item != null && !main.isDisposed()) {
                folder.getManager().moveItem(item, main.getActiveFolder(), -1);
            }
        }));
        folder.setTopRight(bar);
    }
}
