package t3.utils.aq.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.state.SettingsRegistry;

/**
 * The tabs of one window: the main window's tab area, or a window of detached tabs. Its layout
 * and tabs are saved with the session; built while its saved state is the current settings, it is
 * rebuilt from that state, and the tabs' content follows once it is marked ready.
 */
public class TreeViewerBase extends TabManager implements ReadyAware {

    private final String type;
    /** Set once the window is being disposed; its tabs are no longer saved from then on. */
    private boolean closed;

    /** The tabs of a window of detached tabs. */
    public TreeViewerBase(Shell shell, Consumer<TabFolderEx> folderInitializer) {
        // Detached tabs are rebuilt from the current settings exactly as the main window's are.
        this(shell, folderInitializer, WindowLayoutState.UNDOCKED);
        shell.addDisposeListener(e -> {
            closed = true;
            TabManager.unregister(shell);
            AppWindow window = AppWindow.current();
            // The root is removed only while the program runs on; during shutdown it stays bound.
            if (window != null && !window.isShutdown()) {
                SettingsRegistry.getInstance().removeRoot(this);
            }
        });
    }

    /** The tabs of the main window, in the given area. */
    public TreeViewerBase(Composite parent, Consumer<TabFolderEx> folderInitializer, String type) {
        super(parent, folderInitializer);
        this.type = type;
        SettingsMap saved = ReadyAware.getCurrentSettings();
        // State is restored only when the current settings are a saved layout of this very type.
        boolean restoring = saved instanceof WindowLayoutState && type.equals(saved.getType());
        if (restoring) {
            try {
                restoreLayout(saved);
                restoreWindowState((WindowLayoutState) saved);
            } catch (RuntimeException e) {
                Logger.error(e, "The saved tab layout could not be restored");
            }
        }
        // At least one folder always exists, even when restoring made none or failed.
        if (folders.isEmpty()) {
            createRootFolder();
        }
        // The main window's first folder is locked, so it stays when its last tab closes. No other
        // window's folder is locked.
        folders.get(0).setLocked(WindowLayoutState.PRIMARY.equals(type));
        // When restoring, markReady is left to the caller once the window is open, as
        // restoreWindow does.
        if (!restoring) {
            markReady();
        }
    }

    /**
     * Opens a window of detached tabs saved with the last session; its tabs' content is restored
     * once it is open.
     */
    public static TreeViewerBase restoreWindow(Display display, String rootId, SettingsMap saved,
            Consumer<TabFolderEx> folderInitializer) {
        Shell shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setLayout(new GridLayout());
        shell.setText(AppWindow.getShell() == null ? "" : AppWindow.getShell().getText());
        shell.setSize(800, 600);
        // The constructor reads its saved state from the current settings, so it must run inside
        // withCurrentSettings.
        TreeViewerBase manager = ReadyAware.withCurrentSettings(saved, () -> new TreeViewerBase(shell, folderInitializer));
        SettingsRegistry.getInstance().bindRoot(manager, rootId);
        shell.open();
        // Content is restored only now that the shell is open. If no tab came back, the window is
        // closed at once, yet the manager is still returned.
        manager.markReady();
        if (manager.countItems() == 0) {
            shell.dispose();
        }
        return manager;
    }

    @Override
    public void markReady() {
        ReadyAware.super.markReady();
        // endRestore runs only after the ready mark, so restore ends once content is ready.
        endRestore();
    }

    /** A window of detached tabs closes with its last tab. */
    @Override
    protected void onItemDisposed(ManagedTabItem item) {
        super.onItemDisposed(item);
        Shell shell = getShell();
        // Only windows of detached tabs close with their last tab; the main window stays.
        if (WindowLayoutState.UNDOCKED.equals(type) && shell != null && countItems() == 0) {
            shell.dispose();
        }
    }

    @Override
    public void refreshLayout() {
        if (!isDisposed()) {
            // Every descendant recomputes its layout, not just the direct children.
            getContentComposite().layout(true, true);
        }
    }

    @Override
    protected Shell getWindowShell() {
        return getShell();
    }

    /** A window of its own shows the title of its selected tab. */
    @Override
    public void refreshWindow(boolean seeGreenDonut, boolean selectRootJob) {
        Shell shell = getShell();
        if (shell == null) {
            return;
        }
        ManagedTabItem active = getActiveItem();
        if (shell != AppWindow.getShell() && active != null && !active.isDisposed()) {
            shell.setText(active.getText());
        }
        redraw();
    }

    @Override
    protected boolean canSplit() {
        return true;
    }

    @Override
    public boolean canClose() {
        return !isDisposed();
    }

    /** The window's layout, tabs and bounds; {@code null} once the window is gone. */
    @Override
    public SettingsMap getState() {
        // Null keeps a closed window out of the saved session.
        if (closed || isDisposed()) {
            return null;
        }
        WindowLayoutState state = new WindowLayoutState(type);
        saveLayout(state);
        saveWindowState(state);
        return state;
    }
}
