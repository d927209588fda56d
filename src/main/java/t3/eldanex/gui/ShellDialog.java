package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** A plain dialog window of the main window; {@link DialogCenterAdapter} puts it back in the middle. */
class ShellDialog {

    final Shell shell;

    ShellDialog(Shell parent, String title) {
        // Title bar with close button, and resizable. No modality style is set here.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(title);
    }
}
