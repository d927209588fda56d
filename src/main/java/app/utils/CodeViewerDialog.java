/*
 * Shows a string in a resizable JSON editor inside a dialog. The string is formatted with the
 * editor format settings when the dialog area is built, so setText has to be called before that
 * happens. The options passed to the constructor go to the editor, and their READ_ONLY bit also
 * decides whether a second, listener-backed button is added next to Close.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.editor.text.TargetPicker;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.settings.editor.EditorSettings;

public class CodeViewerDialog extends BaseDialog {

	JsonEditor codeViewer;
	private JsonSyntax viewerModel;
	private int options;
	private boolean showOkButton;
	String text = "";

	public CodeViewerDialog(Shell parentShell, JsonSyntax viewerModel, int options) {
		super(parentShell);
		this.options = options;
		this.viewerModel = viewerModel;
		// Example: if options has the READ_ONLY bit set, the masked value equals READ_ONLY and
		// showOkButton is false, so only the Close button appears.
		this.showOkButton = (options & JsonEditor.READ_ONLY) != JsonEditor.READ_ONLY;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		setTitleText("Code Viewer");

		codeViewer = new JsonEditor(container, SWT.NONE, viewerModel, options);
		codeViewer.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true)
				.setHint(600, 400).build());

		TargetPicker formatter = new TargetPicker(EditorSettings.getInstance().getFormatSettings());
		// The text field is read only at this point, so a later setText call does not change the
		// editor's content.
		codeViewer.setText(formatter.format(text));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
		if (showOkButton)
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.OK_LABEL, true)
					.addSelectionListener(new CodeViewerOkListener(this));
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
