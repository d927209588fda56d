package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box with a running progress bar, open while work goes on elsewhere; the work closes it
 * when done, or the user cancels it with a button.
 */
public class ProgressDialog extends MessageDialog {

    public ProgressDialog(Shell parent, String title, Image image, String message, int kind, String[] buttons,
            int defaultIndex) {
        super(parent, title, image, message, kind, buttons, defaultIndex);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // The bar is indeterminate and animates without a value, because the dialog is given no
        // measure of the work's progress.
        ProgressBar bar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return bar;
    }
}
