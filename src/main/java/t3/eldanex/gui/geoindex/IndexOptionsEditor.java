/*
 * A dialog that copies an IndexDefinition into text fields and checkboxes and hosts a geo page and
 * a text page, which both get this dialog as their host. It writes the fields back into the
 * definition only when OK passes the checks. Every key or expiry edit, and every change a page
 * reports, reruns validate. validate shows the first problem below the pages and keeps OK off
 * while there is one or while the dialog is read-only.
 */
package t3.eldanex.gui.geoindex;

import org.apache.commons.lang3.StringUtils;
import org.bson.BSONException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.connman.version.Version;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * The index editor: name, keys (as JSON, e.g. { "title": "text" }) and options of an index, with
 * the geo and text options on pages of their own. OK is possible while the keys are valid.
 */
public class IndexOptionsEditor extends BaseDialog implements Content {

	private final IndexDefinition definition;
	private final Version serverVersion;
	private final TransformationNode schema;
	private final boolean readOnly;
	private Text nameText;
	private Text keysText;
	private Button uniqueCheck;
	private Button sparseCheck;
	private Text ttlText;
	private Label problemLabel;

	public IndexOptionsEditor(Shell shell, IndexDefinition definition, Version serverVersion, TransformationNode schema,
			boolean readOnly) {
		super(shell, "IndexOptionsEditor", true);
		this.definition = definition;
		this.serverVersion = serverVersion;
		this.schema = schema;
		this.readOnly = readOnly;
		// A definition without a name is treated as a new index for the title.
		setTitle(definition.getName() == null ? "Add Index" : "Edit Index " + definition.getName());
		setDefaultSize(560, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		new Label(area, SWT.NONE).setText("Index name:");
		nameText = text(area, StringUtils.defaultString(definition.getName()));
		new Label(area, SWT.NONE).setText("Keys:");
		// The keys appear as the JSON that toJson writes, and findProblem parses this same text
		// back.
		keysText = text(area, definition.getKeys().toJson());
		keysText.addModifyListener(e -> validate());
		new Label(area, SWT.NONE).setText("Expire after (s):");
		// A null expiry shows as an empty field, which okPressed turns back into null.
		ttlText = text(area, definition.getExpireAfterSeconds() == null ? "" : definition.getExpireAfterSeconds().toString());
		ttlText.addModifyListener(e -> validate());
		uniqueCheck = check(area, "Unique", definition.isUnique());
		sparseCheck = check(area, "Sparse", definition.isSparse());

		CTabFolder pages = new CTabFolder(area, SWT.BORDER | SWT.TOP);
		GridData pagesData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		pagesData.heightHint = 440;
		pages.setLayoutData(pagesData);
		// Both pages are handed this dialog, so they read and change the same definition object
		// that okPressed later fills.
		addPage(pages, "Geo options", new GeoIndexOptionsPanel().createControl(this, pages));
		addPage(pages, "Text options", new TextIndexOptionsPanel().createControl(this, pages));
		pages.setSelection(0);

		problemLabel = new Label(area, SWT.WRAP);
		problemLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		problemLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		// Read-only only locks the inputs here; OK is kept off separately by validate.
		if (readOnly) {
			nameText.setEditable(false);
			keysText.setEditable(false);
			ttlText.setEditable(false);
			uniqueCheck.setEnabled(false);
			sparseCheck.setEnabled(false);
		}
		return area;
	}

	private static Text text(Composite parent, String value) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value);
		return text;
	}

	private static Button check(Composite parent, String label, boolean checked) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setSelection(checked);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	private static void addPage(CTabFolder pages, String title, Control content) {
		CTabItem item = new CTabItem(pages, SWT.NONE);
		item.setText(title);
		item.setControl(content);
	}

	@Override
	protected void initializeValues() {
		super.initializeValues();
		// Runs the first check so the problem text and OK state match the loaded values before any
		// edit.
		validate();
	}

	/** What keeps OK off: keys that are not a JSON document with a field, or a bad expiry. */
	private String findProblem() {
		Document keys;
		try {
			// Malformed JSON throws one of the caught types and becomes the first problem; "{ }"
			// parses but is then refused as empty.
			keys = Document.parse(keysText.getText());
		} catch (JsonParseException | BSONException | IllegalArgumentException e) {
			return "The keys must be a JSON document, e.g. { \"field\": 1 }.";
		}
		if (keys.isEmpty()) {
			return "The index needs at least one key.";
		}
		// A blank expiry means none; otherwise the trimmed text must be digits only, so " 60 "
		// passes while "-1" and "1.5" fail.
		if (StringUtils.isNotBlank(ttlText.getText()) && !ttlText.getText().trim().matches("\\d+")) {
			return "The expiry must be a whole number of seconds.";
		}
		return null;
	}

	private void validate() {
		// Calls that come before the keys field exists, or after it is disposed, are ignored, so
		// the reads below never touch a missing widget.
		if (keysText == null || keysText.isDisposed()) {
			return;
		}
		String problem = findProblem();
		problemLabel.setText(problem == null ? "" : problem);
		Button ok = getButton(IDialogConstants.OK_ID);
		// getButton gives null while the button bar is not yet built, and then only the message is
		// set.
		if (ok != null) {
			// A read-only dialog keeps OK off even when all input is valid.
			ok.setEnabled(problem == null && !readOnly);
		}
	}

	@Override
	protected void okPressed() {
		// Checks again so that Document.parse and Long.valueOf below only ever see text that
		// findProblem accepted.
		if (findProblem() != null) {
			return;
		}
		// A blank name becomes null, and IndexManagerView.build then derives the default name from
		// the keys.
		definition.setName(StringUtils.trimToNull(nameText.getText()));
		definition.setKeys(Document.parse(keysText.getText()));
		definition.setUnique(uniqueCheck.getSelection());
		definition.setSparse(sparseCheck.getSelection());
		String ttl = ttlText.getText().trim();
		// An empty expiry clears it; "3600" becomes 3600L.
		definition.setExpireAfterSeconds(ttl.isEmpty() ? null : Long.valueOf(ttl));
		// The dialog closes with OK only after the definition holds every value.
		super.okPressed();
	}

	/** The options the geo page edits: those of the definition. */
	public IndexDefinition getContent() {
		// Returns the same object as getIndexDefinition.
		return definition;
	}

	@Override
	public IndexDefinition getIndexDefinition() {
		return definition;
	}

	@Override
	public Version getServerVersion() {
		return serverVersion;
	}

	@Override
	public TransformationNode getSchema() {
		return schema;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/** The geo page changed an option. */
	public void fireContentChanged() {
		validate();
	}

	@Override
	public void optionsChanged() {
		// Page changes can't alter the keys or expiry text that findProblem reads, so this only
		// reapplies the same verdict.
		validate();
	}

	@Override
	public void fieldOrderChanged() {
		validate();
	}
}
