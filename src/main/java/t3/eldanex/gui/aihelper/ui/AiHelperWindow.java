package t3.eldanex.gui.aihelper.ui;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aihelper.WindowBounds;
import app.utils.BundleInfo;
import t3.utils.settings.Preference;
import t3.utils.settings.PreferenceRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Moves an existing composite out of its parent into a separate top-level shell and back again.
 * The original parent is remembered so that docking returns the content to where it came from.
 */
public class AiHelperWindow extends AiHelperView {

    final Preference windowSettings = PreferenceRegistry.getInstance().forKey("AI_Helper_UnDocked_Window");

    private final Composite parentComposite;

    Shell shell;

    private final Composite contentComposite;

    private final Runnable openCallback;

    private final Runnable closeCallback;

    private final java.lang.String tabTitle;

    /**
     * Constructs a new AiHelperWindow with the specified content composite.
     *
     * @param containerComposite the composite that is moved into the window
     * @param tabTitle the title of the AI Helper tab
     * @param openCallback the callback to run when the window is opened
     * @param closeCallback the callback to run when the window is closed
     */
    public AiHelperWindow(final Composite containerComposite, final java.lang.String tabTitle,
                          final Runnable openCallback, final Runnable closeCallback) {
        super(containerComposite.getParent(), containerComposite);
        this.contentComposite = containerComposite;
        // Captured now, before openWindow reparents the content to the shell; reading getParent
        // later would return the shell instead.
        this.parentComposite = containerComposite.getParent();
        this.tabTitle = tabTitle;
        this.openCallback = openCallback;
        this.closeCallback = closeCallback;
    }

    /**
     * Opens the window with the specified display.
     *
     * @param display the display to use
     */
    public void openWindow(Display display) {
        if (display == null) {
            return;
        }

        //if shell is alive, the window is already open
        if (!WidgetUtils.isDisposed(shell)) {
            return;
        }

        //content or its parent already disposed
        if (WidgetUtils.isDisposed(contentComposite) || WidgetUtils.isDisposed(parentComposite)) {
            return;
        }

        // initialize the window
        shell = new Shell(display, SWT.SHELL_TRIM);
        container = shell;
        shell.setText(tabTitle);
        shell.setLayout(LayoutBuilder.standard().build());
        // Width is at least 500. Minimum height follows the top-level shell that currently holds
        // the content, so the floating window is never shorter than it.
        shell.setMinimumSize(500, WidgetUtils.topLevelShell(contentComposite.getShell()).getSize().y);

        positionWindow(display);

        //set listener to handle close event
        shell.addListener(SWT.Close, event -> {
            // The close is vetoed so the shell is not disposed with the content still inside.
            // dockBack moves the content out first and then disposes the shell.
            event.doit = false;
            dockBack();
        });

        shell.addControlListener(new ResizeAdapter(this));

        // add tab to window
        contentComposite.setParent(shell);

        // re-layout the window
        shell.layout();

        applyWindowIcon();

        //show the window
        shell.open();

        // Reached only when a new window was actually opened; every early return above skips the
        // callback.
        openCallback.run();
    }

    /**
     * Returns the contained Composite to its original parent composite. It does so by setting the parent of the
     * contained Composite to the original parent composite, and running the provided close callback.
     * This should be called when the AiHelperWindow is closed or the contained Composite should be moved
     * back to its original parent composite for any reason.
     */
    public void dockBack() {
        if (parentComposite == null || WidgetUtils.isDisposed(contentComposite)) {
            return;
        }

        // Acts only while the window exists, so a second call after docking does not run
        // closeCallback again.
        if (!WidgetUtils.isDisposed(shell)) {
            // Reparent before disposeWindow, otherwise disposing the shell would dispose the
            // content with it.
            contentComposite.setParent(parentComposite);

            // re-layout the original parent so the moved content is displayed correctly
            parentComposite.layout();
            closeCallback.run();

            disposeWindow();
        }
    }

    /**
     * Sizes the window and moves it next to the cursor on the specified display.
     *
     * @param display the display to use
     */
    public void positionWindow(Display display) {
        // The stored window settings are read together with 400 and 600; the result is used as
        // width, then height.
        int[] size = WindowBounds.getSize(this.windowSettings, 400, 600);

        final int width = size[0];
        final int height = size[1];

        shell.setSize(width, height);

        final int offsetX = 20;
        final int offsetY = 20;

        final Point mouseLoc = display.getCursorLocation();
        final Rectangle monitor = WindowBounds.getMonitorBounds(display, mouseLoc);

        // Keeps the right and bottom edges on the monitor. For example, cursor x 1800, monitor x 0
        // and width 1920, window width 400: min(1820, 1520) = 1520. Left and top edges are not
        // clamped.
        final int x = Math.min(mouseLoc.x + offsetX, monitor.x + monitor.width - width);
        final int y = Math.min(mouseLoc.y + offsetY, monitor.y + monitor.height - height);
        shell.setLocation(x, y);
    }

    /**
     * Disposes of the window, also disposing of all the resources associated with it.
     */
    public void disposeWindow(){
        if (!WidgetUtils.isDisposed(shell)) {
            shell.dispose();
            // Cleared so that no disposed shell stays referenced.
            shell = null;
        }
    }

    public void applyWindowIcon() {
        //the icon displayed out of window (Alt + Tab, task bar, etc.)
        List<Image> images = new ArrayList<>();
        BundleInfo.collectIcons(images);

        if (CollectionUtils.isNotEmpty(images)) {
            // Only the first collected image is used.
            shell.setImage(images.get(0));
        }
    }

    public void reopenWindow() {
        if (!WidgetUtils.isDisposed(shell)) {
            // Reopening an existing shell shows it again; this does nothing once the shell is
            // disposed.
            shell.open();
        }
    }
}
