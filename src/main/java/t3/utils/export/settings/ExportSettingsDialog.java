/*
 * JFace dialog that edits export defaults. The constructor copies values from an ExportSettings
 * into fields, and the widgets and their listeners update those fields as the user edits.
 * collectSettings builds a new ExportSettings from the fields, while saveSettings writes them to
 * the "ExportTab" settings section. JFace's createContents builds the dialog area, with its tab
 * folder, before the button bar, so updateButtons runs again at the end of createButtonBar to set
 * the initial button state. Most listeners are separate package-private classes that receive this
 * dialog and work through its package-visible fields and methods.
 */
package t3.utils.export.settings;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.ContactInfo;
import app.utils.FileNameValidator;
import app.utils.OperatingSystem;
import app.utils.FeatureFlag;
import app.utils.export.ExportSettings;
import app.utils.export.TargetUpdateMode;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontFactory;
import t3.utils.gui.PathChooser;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.transfer.PlaceholderKey;
import t3.utils.widgets.DirectoryChooser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabbedPane;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ExportSettingsDialog extends Dialog {

	/**
	 * Copies each editable setting from the given ExportSettings into a field. newExport is kept
	 * in a final package-visible field for other classes in this package.
	 */
	public ExportSettingsDialog(Shell parentShell, ExportSettings settings, boolean newExport) {
		super(parentShell);
		this.newExport = newExport;
		disableCursorTimeout = settings.disableCursorTimeout;
		defaultPath = settings.getDefaultPath();
		defaultFilePlaceholder = settings.getDefaultFilePlaceholder();
		invalidCharReplacement = settings.invalidCharReplacement;
		showIncrementalExecution = settings.showIncrementalExecution;
		targetUpdateMode = settings.targetUpdateMode;
		showDataMaskingIntegration = settings.showDataMaskingIntegration;
	}

	/**
	 * Changed by typing in the path chooser and by the directory browser; collectSettings and
	 * saveSettings read whatever value it holds at call time.
	 */
	private String defaultPath;
	/**
	 * Placeholder template for new file names; when null, the file name field starts empty.
	 */
	String defaultFilePlaceholder;
	private String invalidCharReplacement;
	final boolean newExport;
	boolean showIncrementalExecution;
	boolean showDataMaskingIntegration;
	TargetUpdateMode targetUpdateMode;

	/**
	 * Combined with path validity in updateButtons: while false, both OK and "Set as default" stay
	 * disabled whatever the path.
	 */
	boolean enableDefaults = true;

	boolean disableCursorTimeout;
	private PathChooser pathChooser;
	private Text invalidCharText;
	Button disableCursorButton;
	private Button setDefaultButton, okButton;
	/**
	 * Built once, while the instance is being created, from the current operating system and the
	 * validator's invalid-character list.
	 */
	final String pathHelpText = buildPathHelp();
	Text fileNameText;

	/**
	 * Create the contents of the button bar.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// Two-column grid: "Set as default" sits left and grabs the spare width, which pushes the
		// standard OK/Cancel bar into the right-hand column.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).extendedMargins(10, 0, 0, 0).spacing(4, 4).build());
		composite.setLayoutData(GridDataBuilder.create().align(4, SWT.BOTTOM).grab(true, false).build());

		setDefaultButton = new Button(composite, SWT.PUSH);
		setDefaultButton.setText("Set as default");
		setDefaultButton.setLayoutData(
				GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
		setDefaultButton.addSelectionListener(new SetDefaultListener(this));

		// The superclass creates OK and Cancel inside this composite, so okButton can only be
		// looked up after this call.
		super.createButtonBar(composite);
		okButton = getButton(IDialogConstants.OK_ID);

		// Both buttons exist now, so their initial enabled state can be set.
		updateButtons();

		return composite;
	}

	/**
	 * Writes every edited field under fixed keys. The incremental-execution flag goes under
	 * "showIncrementalExecutionOptions", not the field name. targetUpdateMode is stored by enum
	 * name, so it must be non-null here.
	 */
	final void saveSettings() {
		final SettingsNode exportTab = Settings.instance().getSection("ExportTab");
		exportTab.setString("defaultPath", defaultPath);
		exportTab.setString("defaultFilePlaceholder", defaultFilePlaceholder);
		exportTab.setString("invalidCharReplacement", invalidCharReplacement);
		exportTab.setBoolean("disableCursorTimeout", disableCursorTimeout);
		exportTab.setBoolean("showIncrementalExecutionOptions", showIncrementalExecution);
		exportTab.setString("targetUpdateMode", targetUpdateMode.name());
		exportTab.setBoolean("showDataMaskingIntegration", showDataMaskingIntegration);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title is set before the superclass builds the dialog area and button bar.
		getShell().setText("Export settings");
		return super.createContents(parent);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		createTabFolder(container);

		return container;
	}

	private void createTabFolder(final Composite parent) {
		final Composite tabParent = new Composite(parent, SWT.NONE);
		tabParent.setLayout(GridLayoutBuilder.create().extendedMargins(14, 14, 14, 0).spacing(-1, 10).build());
		// The 475 width hint matches the unscaled minimum width that configureShell applies to the
		// shell.
		tabParent.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(475, -1).build());


		final TabbedPane folder = new TabbedPane(tabParent, true);
		folder.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

		final CTabItem generalTab = new CTabItem(folder, SWT.NONE);
		generalTab.setText("General export settings");
		generalTab.setControl(createGeneralTab(folder));
		
		// The advanced tab is added only while the ROBO flag is off; with the flag on, the folder
		// holds just the general tab.
		if (!FeatureFlag.ROBO.isEnabled()) {
			final CTabItem advancedTabItem = new CTabItem(folder, SWT.NONE);
			advancedTabItem.setText("Advanced features");
			advancedTabItem.setControl(createAdvancedTab(folder));
		}

	}

	private Composite createGeneralTab(Composite tabParent) {
		final Composite parent = new Composite(tabParent, SWT.NONE);
		parent.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
		parent.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

		// Sections are stacked top to bottom in call order inside a single-column grid, with
		// separators between groups.
		createDefaultPathRow(parent);

		createFileNameSection(parent);

		createUpdateTargetSection(parent);

		WidgetUtils.addSeparator(parent);

		createInvalidCharSection(parent);

		WidgetUtils.addSeparator(parent);

		createPerformanceSection(parent);
		return parent;
	}

	private void createDefaultPathRow(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Target folder for new export units");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		// Snapshot of the path when the dialog opened. The third callback returns this snapshot,
		// not the live field, so later edits don't change it.
		String defPath = defaultPath;

		// The first callback stores typed text into defaultPath. The second opens a directory
		// browser at the current defaultPath and keeps the result only if it is non-null, so a
		// cancel leaves the path unchanged.
		pathChooser = new PathChooser(parent, (Consumer<String>) value -> defaultPath = value, () -> {
			final DirectoryChooser dialog = new DirectoryChooser(getShell(), "Select Default Output Directory");
			final String dir = dialog.withPath(defaultPath).open();
			if (dir != null) {
				defaultPath = dir;
			}
			return dir;
		}, () -> defPath);

		pathChooser.setPath(defaultPath);
		// Every path edit rechecks pathChooser.isValid(), so OK and "Set as default" follow the
		// path's validity as the user types.
		pathChooser.addModifyListener(event -> {
			updateButtons();
		});

	}

	private void createFileNameSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("File name for new file-based export units");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		Label fileNameNote = new Label(parent, SWT.WRAP);
		fileNameNote.setText(fileNameHelpText());
		fileNameNote.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		Composite general = new Composite(parent, SWT.NONE);
		general.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(3).build());
		general.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		fileNameText = new Text(general, SWT.BORDER);
		fileNameText.setLayoutData(GridDataBuilder.createFilled().align(4, 4).grab(true, false).build());
		// The listener is attached before the initial text is set, so the setText below already
		// fires it with the stored placeholder.
		fileNameText.addModifyListener(new FileNameModifyListener(this));
		if (defaultFilePlaceholder != null) {
			fileNameText.setText(defaultFilePlaceholder);
		}

		// Popup menu of placeholder entries. Each item has its own listener class that receives
		// this dialog, and the last item clears the field.
		final Menu menu = new Menu(getShell());

		final MenuItem exportSourceItem = new MenuItem(menu, SWT.NONE);
		exportSourceItem.setText("Export source - " + PlaceholderKey.EXPORT_SOURCE);
		exportSourceItem.addSelectionListener(new InsertExportSourceListener(this));
		final MenuItem dateTimeItem = new MenuItem(menu, SWT.NONE);
		dateTimeItem.setText("Date and time - " + PlaceholderKey.DATETIME);
		dateTimeItem.addSelectionListener(new InsertDateTimeListener(this));
		final MenuItem dateItem = new MenuItem(menu, SWT.NONE);
		dateItem.setText("Date - " + PlaceholderKey.DATE);
		dateItem.addSelectionListener(new InsertDateListener(this));
		final MenuItem timeItem = new MenuItem(menu, SWT.NONE);
		timeItem.setText("Time - " + PlaceholderKey.TIME);
		timeItem.addSelectionListener(new InsertTimeListener(this));
		final MenuItem clearItem = new MenuItem(menu, SWT.NONE);
		clearItem.setText("Clear all");
		clearItem.addSelectionListener(new ClearFileNameListener(this));

		// Drop-down tool item next to the field; its listener receives both the item and the menu.
		final ToolItem addButton = new ToolItem(((ToolBar) WidgetFactory.TOOLBAR.create(general)), SWT.DROP_DOWN);
		addButton.setImage(IconLoader.getImage(IconName.PlaceholderAdd));

		addButton.addSelectionListener(new PlaceholderMenuListener(this, addButton, menu));
	}

	/**
	 * Label text that tells the user an empty name falls back to the source name, consistent with
	 * isValidFileName accepting an empty string.
	 */
	private String fileNameHelpText() {
		return "New export units will use this as the default file name. By leaving this empty, " + BundleInfo.getProductName()
				+ " will use the name of the source as the default instead.";
	}

	private void createUpdateTargetSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Update target path on source change");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		Composite grp = new Composite(parent, SWT.NONE);
		grp.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
		grp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		Label label_r1 = new Label(grp, SWT.WRAP);
		label_r1.setText(
				"This option defines whether the target path of an export unit is automatically updated when its source is changed.");
		label_r1.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		final Button alwaysAskButton = new Button(grp, SWT.RADIO);
		alwaysAskButton.setText("Always ask");
		alwaysAskButton.addSelectionListener(new AlwaysAskListener(this));

		final Button alwaysUpdateButton = new Button(grp, SWT.RADIO);
		alwaysUpdateButton.setText("Always update target path");
		alwaysUpdateButton.addSelectionListener(new AlwaysUpdateListener(this));

		final Button neverUpdateButton = new Button(grp, SWT.RADIO);
		neverUpdateButton.setText("Never update target path");
		neverUpdateButton.addSelectionListener(new NeverUpdateListener(this));

		// The initial radio selection mirrors targetUpdateMode. Any other constant leaves all
		// three unselected, and a null mode throws NullPointerException in the switch.
		switch (targetUpdateMode) {
		case ASK_NEXT_TIME:
			alwaysAskButton.setSelection(true);
			alwaysUpdateButton.setSelection(false);
			neverUpdateButton.setSelection(false);
			break;
		case ALWAYS_UPDATE:
			alwaysAskButton.setSelection(false);
			alwaysUpdateButton.setSelection(true);
			neverUpdateButton.setSelection(false);
			break;
		case NEVER_UPDATE:
			alwaysAskButton.setSelection(false);
			alwaysUpdateButton.setSelection(false);
			neverUpdateButton.setSelection(true);
			break;
		default:
			break;
		}

	}

	private void createInvalidCharSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Replace OS reserved characters");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		Composite grp = new Composite(parent, SWT.NONE);
		grp.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
		grp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		Label label_r1 = new Label(grp, SWT.WRAP);
		label_r1.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
		label_r1.setText("Certain characters are reserved by the Operating System and may cause issues "
				+ "if present in the name of a file. " + BundleInfo.getProductName()
				+ " replaces them in database and collection names "
				+ "when exporting from Server, Database, Collections, Views, GridFS buckets or System collections "
				+ "with the following:");

		invalidCharText = new Text(grp, SWT.BORDER | SWT.CENTER);
		// The replacement must be non-null here, because SWT rejects a null argument to setText.
		invalidCharText.setText(invalidCharReplacement);
		// The one-character limit means the replacement is either a single character or empty.
		invalidCharText.setTextLimit(1);
		invalidCharText.setLayoutData(GridDataBuilder.create().hint(20, -1).align(SWT.LEFT, 4).grab(false, false).build());
		// Vetoes any typed or pasted text that FileNameValidator reports as containing invalid
		// characters, so the replacement cannot itself be a reserved character.
		invalidCharText.addVerifyListener(event -> event.doit = !FileNameValidator.containsInvalidChars(event.text));
		// Each accepted edit is copied straight back to the field; clearing the box stores an
		// empty string.
		invalidCharText.addModifyListener(event -> invalidCharReplacement = invalidCharText.getText());

	}

	private void createPerformanceSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Export performance");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		Composite grp = new Composite(parent, SWT.NONE);
		grp.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
		grp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

		disableCursorButton = new Button(grp, SWT.CHECK);
		disableCursorButton.setText("Disable cursor timeout");
		// The checkbox starts from the stored flag; its listener, given this dialog, handles
		// changes.
		disableCursorButton.setSelection(disableCursorTimeout);
		disableCursorButton.addSelectionListener(new DisableCursorTimeoutListener(this));

		Label disableCursorTimeoutNote = new Label(grp, SWT.WRAP);
		disableCursorTimeoutNote.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
		disableCursorTimeoutNote.setText("This option ensures a cursor never times out in the middle of an export "
				+ "operation. Uncheck this if you encounter issues with zombie cursors after exporting.");
	}

	private Composite createAdvancedTab(Composite tabParent) {
		Composite parent = new Composite(tabParent, SWT.NONE);
		parent.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
		parent.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
		
		//////////////// Data Masking
		Composite comp_dm = new Composite(parent, SWT.NONE);
		comp_dm.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
		comp_dm.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
		{
			Label label = new Label(comp_dm, SWT.NONE);
			label.setText("Data Masking integration");
			label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		}
		
		// The upsell box appears only when the license lacks DATA_MASKING. The show/hide radios
		// below are built and enabled in every case.
		if (!BundleInfo.hasFeature(AppFeature.DATA_MASKING)) {
			Group grp = new Group(comp_dm, SWT.NONE);
			grp.setLayout(GridLayoutBuilder.create().build());
			grp.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());

			Label infoImageLabel = new Label(grp, SWT.NONE);
			infoImageLabel.setText("");
			infoImageLabel.setImage(IconLoader.getImage(IconName.Info));
			infoImageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());

			final Link infoLinkLabel = new Link(grp, SWT.WRAP);
			// The sales contact is embedded as a link, and enableLinks is what makes it clickable.
			infoLinkLabel.setText("Data masking is an Ultimate-only feature. " + "To learn more about our Ultimate license, get in touch with our Sales team at " + ContactInfo.SALES.toLink() + ".");
			WidgetUtils.enableLinks(infoLinkLabel);
			infoLinkLabel.setLayoutData(GridDataBuilder.createFilled().align(4, SWT.BEGINNING).grab(true, false).build());
		}
		
		Label dataMaskingNote = new Label(comp_dm, SWT.WRAP);
		dataMaskingNote.setText("Show Data Masking panel for each export unit. Having it hidden will disable the feature.");
		dataMaskingNote.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
		
		final Button showDataMaskingButton = new Button(comp_dm, SWT.RADIO);
		showDataMaskingButton.setText("Show Data Masking options");
		// Exactly one of the two radios starts selected, taken from the current flag.
		showDataMaskingButton.setSelection(showDataMaskingIntegration);
		final Button hideDataMaskingButton = new Button(comp_dm, SWT.RADIO);
		hideDataMaskingButton.setText("Hide Data Masking options");
		hideDataMaskingButton.setSelection(!showDataMaskingIntegration);
		
		// Each radio has its own listener class that receives this dialog.
		showDataMaskingButton.addSelectionListener(new ShowDataMaskingListener(this));
		hideDataMaskingButton.addSelectionListener(new HideDataMaskingListener(this));
		
		WidgetUtils.addSeparator(parent);
		
		//////////////// Incremental Execution
		Composite parent_ie = new Composite(parent, SWT.NONE);
		parent_ie.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
		parent_ie.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());

		Label label = new Label(parent_ie, SWT.NONE);
		label.setText("Incremental Execution");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		// Same licence check as above, but for the PYLO feature; the radios are built either way.
		if (!BundleInfo.hasFeature(AppFeature.PYLO)) {
			Group grp = new Group(parent_ie, SWT.NONE);
			grp.setLayout(GridLayoutBuilder.create().equalWidth(false).build());
			grp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
			
			Label infoImageLabel = new Label(grp, SWT.NONE);
			infoImageLabel.setText("");
			infoImageLabel.setImage(IconLoader.getImage(IconName.Info));
			infoImageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
			
			final Link infoLinkLabel = new Link(grp, SWT.WRAP);
			infoLinkLabel.setText("Incremental execution is an Ultimate-only feature. " + "To learn more about our Ultimate license, get in touch with our Sales team at " + ContactInfo.SALES.toLink() + ".");
			WidgetUtils.enableLinks(infoLinkLabel);
			infoLinkLabel.setLayoutData(GridDataBuilder.createFilled().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
		}
		Label incrementalExecutionNote = new Label(parent_ie, SWT.WRAP);
		incrementalExecutionNote.setText("Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
		incrementalExecutionNote.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		
		final Button showIncrementalExecutionButton = new Button(parent_ie, SWT.RADIO);
		showIncrementalExecutionButton.setText("Show Incremental Execution");
		// As with data masking, the current flag decides which of the pair starts selected.
		showIncrementalExecutionButton.setSelection(showIncrementalExecution);
		final Button hideIncrementalExecutionButton = new Button(parent_ie, SWT.RADIO);
		hideIncrementalExecutionButton.setText("Hide Incremental Execution");
		hideIncrementalExecutionButton.setSelection(!showIncrementalExecution);
		
		showIncrementalExecutionButton.addSelectionListener(new ShowIncrementalExecutionListener(this));
		// Unlike the show listener, the hide listener is also given both radio buttons.
		hideIncrementalExecutionButton.addSelectionListener(new HideIncrementalExecutionListener(this, hideIncrementalExecutionButton, showIncrementalExecutionButton));
		
		return parent;
	}

	@Override
	protected boolean isResizable() {
		// The dialog can't be resized by the user; configureShell still sets its minimum size.
		return false;
	}


	/**
	 * Builds a fresh ExportSettings from the current field values. Because listeners write edits
	 * into fields, this still works after the widgets have been disposed.
	 */
	public ExportSettings collectSettings() {
		return new ExportSettings(defaultPath, invalidCharReplacement, disableCursorTimeout, defaultFilePlaceholder, showIncrementalExecution, targetUpdateMode, showDataMaskingIntegration);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The minimum size is passed through WidgetUtils' width and height scaling before it is
		// applied to the shell.
		newShell.setMinimumSize(WidgetUtils.scaleWidth(475), WidgetUtils.scaleHeight(675));
	}
	
	/** Inserts the placeholder at the caret of the file name field (replacing a selection). */
	final void insertPlaceholder(PlaceholderKey placeholder) {
		fileNameText.insert(placeholder.getKey());
		// Focus returns to the field so the user can keep typing after picking a placeholder from
		// the menu.
		fileNameText.setFocus();
	}

	final void moveCursorToEnd() {
		// Setting the selection to an index equal to the text length collapses it and puts the
		// caret after the last character; for "a_b" the caret goes to 3.
		fileNameText.setSelection(fileNameText.getText().length());
	}
	
	/**
	 * Returns false when the field is disposed or the name is null. Otherwise it rejects blank
	 * names, names ending in a dot or space, invalid characters and reserved names. For example,
	 * "report." fails on the dot, "  " fails as blank and "" passes.
	 */
	final boolean isValidFileName(final String fileName) {
		if (WidgetUtils.isDisposed(fileNameText) || fileName == null) return false;
		// This must come before the isBlank test: an empty string is also blank and would
		// otherwise be rejected, but empty means "use the source name".
		if (fileName.isEmpty()) return true;
		return !fileName.isBlank() 
				&& !fileName.endsWith(".") 
				&& !fileName.endsWith(" ")
				&& !FileNameValidator.containsInvalidChars(fileName) 
				&& !FileNameValidator.isReservedName(fileName); 
	} 

	final void updateButtons() {
		// Skips the update when either button is disposed, as happens once the dialog has closed.
		if (WidgetUtils.isDisposed(setDefaultButton) || WidgetUtils.isDisposed(okButton)) return;
		// Both buttons share one rule: the path must be valid and enableDefaults must be true.
		setDefaultButton.setEnabled(pathChooser.isValid() && enableDefaults);
		okButton.setEnabled(pathChooser.isValid() && enableDefaults);
	}

	private String buildPathHelp() {
		// The trailing newline makes the next rule start on its own line.
		final String invalidCharsStr = FileNameValidator.getInvalidChars() + "\n";
		// Windows adds two rules, about trailing space or dot and about reserved words; other
		// systems list only invalid characters and all-whitespace paths.
		return OperatingSystem.isWindows() ? 
				"The path can't contain any of the following characters: " + invalidCharsStr + 
				"The path can't contain ended with space or dot" + '\n' +
				"The path can't consist of whitespace(s)" + '\n' + 
				"The path can't contain any OS reserved words" + '\n' : 
				"The path can't contain any of the following characters: " + invalidCharsStr + 
				"The path can't consist of whitespace(s)";
	}
}
