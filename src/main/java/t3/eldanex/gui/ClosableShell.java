package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** A small popup window that goes away as soon as it is clicked ({@link DisposeOnMouseDownAdapter}). */
class ClosableShell {

    final Shell shell;

    ClosableShell(Shell parent) {
        // Stays on top without taking keyboard focus from the window that opened it.
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
    }

    void dispose() {
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
