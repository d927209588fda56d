/*
 * Dialog that lets the user pick one database name from a list shown in a single-column table. The
 * double-click handler and validate both call updateOkButtonState, which records the selected
 * row's text and enables OK only while a row is selected. A double-click also closes the dialog
 * through OK once a name has been recorded. Callers read the choice with getSelectedDatabase after
 * the dialog closes.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.dialogs.SelectionDialogBase;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class DatabaseSelectionDialog extends SelectionDialogBase {
	private String selectedDatabase;
	private List databases;
	private TableViewer viewer;

	protected DatabaseSelectionDialog(Shell parentShell, List databases) {
		super(parentShell);
		this.databases = databases;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Select a Database");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Create container
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		container.setLayout(GridLayoutFactory.createCompact().numColumns(1).padding(8, 8, 15, 0).build());

		// Add a label
		Label label = new Label(container, SWT.NONE);
		label.setText("Please select a database:");
		label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(1, 1)
				.setGrab(true, false).build());

		// Create a table viewer with label provider
		MappingTableComposite tableComposite = new MappingTableComposite(container, SWT.BORDER);
		// The 300 by 200 hint gives the table its initial preferred size, while grab lets it grow
		// with the dialog.
		tableComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).setHint(300, 200).build());
		this.viewer = tableComposite.getTableViewer();
		viewer.getTable().addSelectionListener(new InvokeActionListener(this));

		Image dbIcon = IconLoader.load(IconName.Database);
		tableComposite.setLabelProvider(new DatabaseLabelProvider(this, dbIcon));

		// Add double-click listener to table
		viewer.addDoubleClickListener(event -> {
			updateOkButtonState();
			if (selectedDatabase != null) {
				this.okPressed();
			}
		});

		// Set input data
		viewer.setInput(databases);
		viewer.getTable().setFocus();

		return container;
	}

	@Override
	protected void validate() {
		updateOkButtonState();
	}

	/**
	 * Updates the selected database and the OK button state based on current selection.
	 */
	protected void updateOkButtonState() {
		TableItem[] selection = viewer.getTable().getSelection();
		if (selection != null && selection.length > 0) {
			// Only the first selected row is used, and its text is what the label provider
			// rendered. When the selection becomes empty, selectedDatabase is not reset and keeps
			// the last name.
			selectedDatabase = selection[0].getText();
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Returns the selected database name.
	 */
	public String getSelectedDatabase() {
		// Null until a row has been selected.
		return selectedDatabase;
	}
}
