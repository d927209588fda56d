/*
 * Builds the export target form on a four-column grid, where each row holds a label, an input
 * spanning two columns and a button. Connect, Browse and the include toggle forward to the owning
 * MappingView. The view reads and writes these widget fields directly, so they must all exist
 * before the view uses them.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/** The target of the export: SQL connection, schema (chosen with Browse) and table, and the include-all toggle. */
class MappingSection extends Composite {
	final MappingView target;
	final Combo connectionCombo;
	final Text schemaText;
	final Text tableText;
	final Button includeToggle;

	MappingSection(Composite parent, MappingView target) {
		super(parent, SWT.NONE);
		this.target = target;
		setLayout(new GridLayout(4, false));
		new Label(this, SWT.NONE).setText("SQL connection:");
		connectionCombo = new Combo(this, SWT.READ_ONLY);
		connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button connect = new Button(this, SWT.PUSH);
		connect.setText("Connect");
		// With nothing chosen, the read-only combo yields -1, which connect ignores.
		connect.addListener(SWT.Selection, e -> target.connect(connectionCombo.getSelectionIndex()));
		new Label(this, SWT.NONE).setText("Schema:");
		// The schema is read-only here, so it is filled only through Browse.
		schemaText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		schemaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button browse = new Button(this, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new BrowseSelectionListener(this));
		new Label(this, SWT.NONE).setText("Table:");
		tableText = new Text(this, SWT.BORDER);
		tableText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		includeToggle = new Button(this, SWT.TOGGLE);
		includeToggle.setText("Include all");
		// The toggle starts as all included, and MappingView.validate then sets its selection and
		// icon from the actual mappings.
		includeToggle.setSelection(true);
		includeToggle.setImage(IconLoader.load(IconName.IncludeMappingToggled));
		includeToggle.addSelectionListener(new IncludeMappingSelectionListener(this));
	}

	void refreshLayout() {
		// Lays out this section and all its descendants again, not only its direct children.
		layout(true, true);
	}
}
