/*
 * Confirmation dialog for removing an element. It shows the caller's message beside a system icon,
 * a default Remove element button and Cancel. When history is enabled in the given options, it
 * also shows a checkbox for adding the updated documents to collection history.
 * HistoryUpdateToggleListener reads the package-visible options field and writes the checkbox
 * state back into that same object.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class RemoveElementDialog extends Dialog {

    final t3.app.settings.DocsViewOptions options;

    private final String message;
    /**
     * Passed as given to Display.getSystemImage, so it must be one of the SWT ICON_ constants.
     */
    private final int iconType;

    public RemoveElementDialog(Shell parent, String message, int iconType, t3.app.settings.DocsViewOptions options) {
        super(parent);
        this.message = message;
        this.iconType = iconType;
        this.options = options;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Remove element");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so pressing Enter confirms the removal.
        createButton(parent, OK, "Remove element", true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite top = (Composite) super.createDialogArea(parent);

        CLabel label = new CLabel(top, SWT.NONE);
        label.setText(message);
        // System images belong to the Display and are not disposed by this dialog.
        label.setImage(getShell().getDisplay().getSystemImage(iconType));

        //  Add history 

        if (options.isHistoryEnabled()) {

            Composite c = new Composite(top, SWT.NONE);
            c.setLayout(GridLayoutFactory.create()
                    .setColumns(1)
                    .setEqualWidth(false)
                    .setMargins(10, 10)
                    .setSpacing(10, 10)
                    .build());

            Button historyFlag = new Button(c, SWT.CHECK);
            historyFlag.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            historyFlag.setText("Add documents updated through this operation to Collection History.");
            // Enabled only when options report availability, a collection and update-history on;
            // since the initial check mirrors isUpdateHistory, a false setting leaves the box
            // unchecked and disabled.
            historyFlag.setEnabled(options.isAvailable() && options.hasCollection() && options.isUpdateHistory());

            historyFlag.setSelection(options.isUpdateHistory());
            historyFlag.addSelectionListener(new HistoryUpdateToggleListener(this, historyFlag));

            Text historyText = new Text(c, SWT.WRAP);

            historyText.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            historyText.setEditable(false);
            // The read-only text takes the background of the dialog's parent composite, so it
            // reads as a note rather than an input field.
            historyText.setBackground(parent.getBackground());
            historyText.setText("This may increase the time necessary to complete this operation.");
            historyText.setEnabled(options.isAvailable() && options.hasCollection() && options.isUpdateHistory());

        }

        return top;
    }

}
