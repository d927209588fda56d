package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.dialogs.preferences.PreferencesDialog;

/**
 * The application's one main window: menu bar, tool bar, the navigator on the left and the tab
 * area on the right. A singleton, reached through {@link #getInstance()} or {@link #current()}.
 */
public class AppWindow {

    /** System property that names the MongoDB server new connections point at. */
    public static final String MONGODB_URI_PROPERTY = "mongodb.uri";

    private static AppWindow instance;

    private final Shell shell;
    private final MainController controller;
    private final Composite navigatorArea;
    private final CTabFolder tabArea;
    private PreferencesDialog options;
    private boolean initialized;

    private AppWindow(Display display) {
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText("Mongo Desktop");
        shell.setLayout(new GridLayout(1, false));
        controller = new MainController(this);
        createMenuBar();
        createToolBar();
        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        navigatorArea = new Composite(sash, SWT.BORDER);
        navigatorArea.setLayout(new FillLayout());
        tabArea = new CTabFolder(sash, SWT.BORDER | SWT.CLOSE);
        sash.setWeights(1, 3);
        shell.setSize(1100, 750);
    }

    /** Creates the window on the given display; there is one per program run. */
    public static AppWindow create(Display display) {
        instance = new AppWindow(display);
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    public static AppWindow current() {
        return instance;
    }

    /** The main window's shell, the parent of the program's dialogs. */
    public static Shell getShell() {
        return instance == null ? null : instance.shell;
    }

    public Shell getShellInstance() {
        return shell;
    }

    public MainController getController() {
        return controller;
    }

    public void open() {
        shell.open();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Address of the MongoDB server that new connections point at, from the program's settings. */
    public String getServerUri() {
        return System.getProperty(MONGODB_URI_PROPERTY, "");
    }

    public Composite getNavigatorArea() {
        return navigatorArea;
    }

    public CTabFolder getTabArea() {
        return tabArea;
    }

    public PreferencesDialog getOptions() {
        if (options == null) {
            options = new PreferencesDialog(shell);
        }
        return options;
    }

    public void activate() {
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.setActive();
    }

    public void bringToFront() {
        activate();
        shell.forceActive();
    }

    /** Closes the selected tab; returns false when no tab is open. */
    public boolean closeActiveTab() {
        CTabItem item = tabArea.getSelection();
        if (item == null) {
            return false;
        }
        item.dispose();
        return true;
    }

    private void createMenuBar() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);

        Menu file = submenu(bar, "&File");
        item(file, "&Connect...\tCtrl+N", SWT.MOD1 + 'N', new OwnerSelectionListenerConnections(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "&Import Connections...", 0, new OwnerSelectionListenerImport(controller));
        item(file, "E&xport Connections...", 0, new OwnerSelectionListenerExport(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "&Save\tCtrl+S", SWT.MOD1 + 'S', new ControllerSaveAdapter(controller));
        item(file, "&Close Tab\tCtrl+W", SWT.MOD1 + 'W', new ControllerCloseAdapter(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "E&xit", 0, SelectionListener.widgetSelectedAdapter(e -> shell.close()));

        Menu edit = submenu(bar, "&Edit");
        item(edit, "&Copy\tCtrl+C", SWT.MOD1 + 'C', new ControllerCopyAdapter(controller));
        item(edit, "&Delete\tDel", SWT.DEL, new ControllerDeleteAdapter(controller));
        new MenuItem(edit, SWT.SEPARATOR);
        item(edit, "&Refresh\tF5", SWT.F5, new RefreshAndLayoutListener(controller));
        item(edit, "Refresh &Selected", 0, new ControllerRefreshAdapter(controller));
        new MenuItem(edit, SWT.SEPARATOR);
        item(edit, "&Options...", 0, new AppWindowOptionsListener(controller));

        Menu data = submenu(bar, "&Data");
        item(data, "&Export Data...", 0, new ControllerExportAdapter(controller));

        Menu window = submenu(bar, "&Window");
        item(window, "&Activate Main Window", 0, new ControllerAppWindowAdapter(controller));
        item(window, "&Bring to Front", 0, new AppWindowListener(controller));

        Menu help = submenu(bar, "&Help");
        item(help, "&Help\tF1", SWT.F1, new OwnerSelectionListenerHelp(controller));
        item(help, "&Keyboard Shortcuts", 0, new OwnerSelectionListenerShortcuts(controller));
        item(help, "Send &Feedback...", 0, new OwnerSelectionListenerFeedback(controller));
        item(help, "Check for &Updates...", 0, new OwnerSelectionListenerUpdates(controller));
        new MenuItem(help, SWT.SEPARATOR);
        item(help, "&About", 0, new OwnerSelectionListenerAbout(controller));
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tool(toolBar, "Connect", new OwnerSelectionListenerConnections(controller));
        tool(toolBar, "Refresh", new RefreshAndLayoutListener(controller));
        tool(toolBar, "Export", new ControllerExportAdapter(controller));
        tool(toolBar, "Options", new AppWindowOptionsListener(controller));
    }

    private static Menu submenu(Menu bar, String text) {
        MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(header);
        header.setMenu(menu);
        return menu;
    }

    private static MenuItem item(Menu menu, String text, int accelerator, SelectionListener listener) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        if (accelerator != 0) {
            item.setAccelerator(accelerator);
        }
        item.addSelectionListener(listener);
        return item;
    }

    private static void tool(ToolBar toolBar, String text, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(listener);
    }
}
