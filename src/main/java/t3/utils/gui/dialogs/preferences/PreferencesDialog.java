package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's options: a list of pages on the left, the selected page on the right, and OK and
 * Cancel.
 */
public class PreferencesDialog {

    private final Shell parent;
    private Shell shell;

    public PreferencesDialog(Shell parent) {
        this.parent = parent;
    }

    /** Opens the dialog; when {@code block} is set, returns only after it is closed. */
    public void show(boolean block) {
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText("Options");
        shell.setLayout(new GridLayout(2, false));
        List pages = new List(shell, SWT.BORDER | SWT.SINGLE);
        pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        Composite pageArea = new Composite(shell, SWT.NONE);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(2, true));
        Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> shell.close());
        Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(ok);
        shell.setSize(700, 500);
        shell.open();
        if (block) {
            Display display = shell.getDisplay();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    public Shell getShell() {
        return shell;
    }
}
