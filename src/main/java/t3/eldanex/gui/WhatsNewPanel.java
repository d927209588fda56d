package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * The "What's new" page: a browser window over the main window; its close link hides it again
 * ({@link WhatsNewLocationListener}).
 */
public final class WhatsNewPanel {

    private final AppWindow window;
    private Shell shell;

    WhatsNewPanel(AppWindow window) {
        this.window = window;
    }

    /** Shows the page (the given HTML) in its window. */
    public void show(String html) {
        // A new window is made only when none exists or the last one was disposed. Otherwise the
        // open window is reused with its old page, and the given HTML is not shown.
        if (shell == null || shell.isDisposed()) {
            shell = new Shell(window.getShellInstance(), SWT.DIALOG_TRIM | SWT.RESIZE);
            shell.setText("What's New");
            shell.setLayout(new FillLayout());
            shell.setSize(700, 500);
            Browser browser = new Browser(shell, SWT.NONE);
            browser.addLocationListener(new WhatsNewLocationListener(window));
            browser.setText(html);
        }
        shell.open();
    }

    public void setHidden(boolean hidden) {
        if (hidden && shell != null && !shell.isDisposed()) {
            // Hiding disposes the window, so the next show builds it again.
            shell.dispose();
        } else if (!hidden && shell != null && !shell.isDisposed()) {
            shell.setVisible(true);
        }
    }

    public boolean isHidden() {
        // The page also counts as hidden when its window was never made or has been disposed.
        return shell == null || shell.isDisposed() || !shell.isVisible();
    }
}
