package t3.utils.app;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.TopLevelTabView;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.tree.NodeLocation;

/**
 * Program-wide state of the main window that screens share: the collection the user works on
 * and the map-reduce screen's "retain tabs" choice (kept in the settings).
 */
public final class MongoAppController {

    private static final MongoAppController INSTANCE = new MongoAppController();
    private static final String RETAIN_TABS = "retainTabs";

    private final SettingsNode settings = Settings.instance().getSection("MapReduce");
    /**
     * Read once, when the single instance is made; later changes stay in memory until persist()
     * writes them.
     */
    private boolean retainTabs = settings.getBoolean(RETAIN_TABS, false);

    private MongoAppController() {
    }

    public static MongoAppController getInstance() {
        return INSTANCE;
    }

    /** Puts the shell in the middle of its parent (or of its screen). */
    public static void centerShell(Shell shell) {
        // A shell without a parent is centered on the primary monitor's client area, whichever
        // monitor it is on.
        Rectangle area = shell.getParent() != null ? shell.getParent().getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
        Rectangle bounds = shell.getBounds();
        // The halves are integer divisions: an area 1920 wide and a shell 801 wide give x = 559. A
        // shell larger than the area gets a negative offset.
        shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
    }

    /** The collection of the active collection tab, {@code null} when no such tab is active. */
    public NodeLocation getSelectedCollection() {
        AppWindow window = AppWindow.getInstance();
        // Null when no window exists yet or the active content is no TopLevelTabView.
        TopLevelTabView view = window == null ? null : window.getActiveTabManager().getActiveContentAs(TopLevelTabView.class);
        return view == null ? null : new NodeLocation(view.getConnectionName(), view.getDatabaseName(), view.getCollectionName());
    }

    public boolean isRetainTabs() {
        return retainTabs;
    }

    public void setRetainTabs(boolean retainTabs) {
        // Kept in memory only; persist() saves it.
        this.retainTabs = retainTabs;
    }

    /** Writes the shared choices into the settings. */
    public void persist() {
        settings.setBoolean(RETAIN_TABS, retainTabs);
    }
}
