/*
 * Dialog that shows an explanatory text above a read-only, scrollable view of prompt data, with a
 * close button. The constructor only stores both strings, and the widgets are built later in the
 * overridden creation hooks.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.aihelper.AiHelpConstants;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ReviewPromptDialog extends BaseDialog {

    private final String text;
    private final String promptData;
    private Button closeButton;

    public ReviewPromptDialog(Shell parentShell, String text, String promptData) {
        super(parentShell);
        this.text = text;
        this.promptData = promptData;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        getShell().setText("Review prompt data");

        Composite container = (Composite) super.createDialogArea(parent);

        // A width hint of 500 with no height hint lets the area fill and grow vertically with its
        // content.
        container.setLayoutData(GridDataBuilder
                .createFill()
                .setGrab(true, true)
                .setHint(500, -1)
                .build());

        // SWT.WRAP with a 350 width hint makes long explanations wrap instead of widening the
        // dialog.
        Label textLabel = new Label(container, SWT.WRAP);
        textLabel.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setHint(350, -1)
                .setGrab(true, false)
                .build());
        textLabel.setText(text);

        Group group = new Group(container, SWT.NONE);
        group.setLayout(LayoutBuilder.compact().build());
        group.setLayoutData(GridDataBuilder
                .createFill()
                .setHint(400, 200)
                .setGrab(true, true)
                .build());
        // Only a vertical scrollbar is needed because SWT.WRAP wraps lines to the group's width.
        Text promptText = new Text(group, SWT.V_SCROLL | SWT.WRAP);
        promptText.setLayoutData(GridDataBuilder
                .createFill()
                .setGrab(true, true)
                .build());
        promptText.setEditable(false);
        promptText.setBackground(AiHelpConstants.READ_ONLY_BACKGROUND);
        // Surrounding whitespace is trimmed before the prompt data is shown.
        promptText.setText(promptData.trim());

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createExtraButtons(parent);
        // Any extra buttons from the base dialog come first, then a default Close button bound to
        // the OK id.
        closeButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

}
