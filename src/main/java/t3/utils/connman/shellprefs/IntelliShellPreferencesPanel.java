/*
 * Builds the IntelliShell preferences form: four radio choices for which shell executable to run,
 * a mongorc.js file picker and two query defaults. Callers push saved settings in through the
 * setters and read them back through the getters. Adapter classes in the same package reach into
 * the package-private widgets to keep dependent controls enabled in step with the choices. The
 * versions of the two bundled shells are fetched on background threads and written into their
 * radio labels later on the UI thread. setEnabled reapplies all enable rules, so the bundled
 * options stay off when no bundled shells exist.
 */
package t3.utils.connman.shellprefs;

import com.google.common.base.Strings;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.shell.ShellVersionFetcher;
import app.utils.BundleInfo;
import app.utils.NamedThread;
import app.utils.OperatingSystem;
import app.utils.TriState;
import t3.utils.connman.version.ShellVersionResult;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.shellconfig.CustomPathShell;
import t3.utils.shellconfig.DefaultShell;
import t3.utils.shellconfig.LegacyShell;
import t3.utils.shellconfig.MongoConfig;
import t3.utils.shellconfig.MongoConfigRegistry;
import t3.utils.shellconfig.ShellKind;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Gives itself grid layout data in init, so it expects a parent that uses a grid layout.
 */
public class IntelliShellPreferencesPanel extends Composite {
	private Button disableQueryAssistButton;
	/**
	 * Widget fields without private are read and changed directly by the selection adapters of
	 * this package.
	 */
	Button mongoshButton;
	/**
	 * Kind behind the mongosh radio: getSelectedShell uses it to look up the registry config, and
	 * refreshMongoshVersion probes it for the label's version.
	 */
	private final ShellKind mongoshDefaultKind = ShellKind.VSH;
	Button mongoButton;
	/**
	 * Kind behind the mongo radio, used the same way as mongoshDefaultKind.
	 */
	private final ShellKind mongoDefaultKind = ShellKind.V50;
	Button pathButton;
	Button customPathButton;
	private ToolItem executableBrowseItem;
	private ToolBar executableBrowseBar;
	ToolBar mongorcBrowseBar;
	Text executablePathText;
	Text mongorcPathText;
	Button mongorcCheckbox;
	private TriStateCheckbox automaticQueryOption;
	/**
	 * Both bundled-shell notice bars exist only when no bundled shells are present and stay null
	 * otherwise; the path notice bar is always created.
	 */
	private ToolBar mongoshNoticeBar;
	private ToolBar mongoNoticeBar;
	private ToolBar pathNoticeBar;

	public IntelliShellPreferencesPanel(Composite composite) {
		super(composite, SWT.NONE);
		init();
	}

	/**
	 * The three groups are laid out in creation order: shell choice, then mongorc, then query
	 * options.
	 */
	private void init() {
		this.setLayout(GridLayoutBuilder.builder().build());
		this.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		createShellGroup();
		createMongorcGroup();
		createQueryGroup();

	}

	private void createQueryGroup() {
		Composite composite = new Composite(this, SWT.NONE);
		// Separation offset
		composite.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(0, 20).build());
		composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		// A tri-state box rather than a plain check box, so the setting passes through TriState in
		// setAutomaticQuery and getAutomaticQuery.
		automaticQueryOption = new TriStateCheckbox(composite);
		automaticQueryOption.getButton().setText("Automatically execute the default query when opening a new IntelliShell tab");

		disableQueryAssistButton = new Button(composite, SWT.CHECK);
		disableQueryAssistButton.setText("Disable Query Assist by default for new IntelliShell tabs");
	}

	private void createMongorcGroup() {
		Composite composite = new Composite(this, SWT.NONE);
		// Separation offset
		composite.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(5, 10).numColumns(4).build());
		composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		// Four-column grid: the check box takes a full row, then the path field takes three
		// columns and the browse bar the last one.
		mongorcCheckbox = new Button(composite, SWT.CHECK);
		mongorcCheckbox.setLayoutData(GridDataBuilder.swtDefaults().span(4, 1).build());
		mongorcCheckbox.setText("Use the following mongorc.js file");

		mongorcPathText = (Text) WidgetFactory.TEXT.create(composite);
		mongorcPathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(3, 1).build());

		mongorcBrowseBar = (ToolBar) WidgetFactory.TOOL_BAR.create(composite);
		mongorcBrowseBar.setLayoutData(GridDataBuilder.fillDefaults().build());
		ToolItem item = new ToolItem(mongorcBrowseBar, SWT.PUSH);
		item.setImage(IconLoader.getImage(IconName.FilePicker));
		item.addSelectionListener(new MongorcBrowseAdapter(this));
		// The field and browse bar start disabled with the check box unchecked;
		// MongorcToggleAdapter and setMongorcEnabled switch them together afterwards.
		mongorcBrowseBar.setEnabled(false);

		// The toggle adapter gets the tool item so it can refresh the icon after it changes the
		// bar's state.
		mongorcCheckbox.addSelectionListener(new MongorcToggleAdapter(this, item));
		mongorcCheckbox.setSelection(false);
		mongorcPathText.setEnabled(false);

		updateBrowseIcon(item);
	}

	private void createShellGroup() {
		Composite composite = new Composite(this, SWT.NONE);
		// Separation offset
		composite.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(2, 5).numColumns(4).build());
		composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		mongoshButton = new Button(composite, SWT.RADIO);
		mongoshButton.setText(buildShellLabel("mongosh", ""));
		// The label first shows no version; once the background fetch finishes, the text is
		// replaced with one that includes it.
		refreshMongoshVersion();
		mongoshButton.addSelectionListener(new MongoshSelectionAdapter(this));
		mongoshButton.setLayoutData(GridDataBuilder.swtDefaults().span(4, 1).build());

		// Without bundled shells, both bundled radios are disabled and each shrinks to one column,
		// so a three-column info bar can sit beside it.
		boolean noBundled = !MongoConfigRegistry.hasBundledShells();
		if (noBundled) {
			mongoshButton.setEnabled(false);
			mongoshButton.setLayoutData(GridDataBuilder.swtDefaults().span(1, 1).build());
			mongoshNoticeBar = WidgetUtils.createInfoToolBar(composite,
					"This option is only available in versions of DataDesk with bundled MongoDB Shells.", 200);
			mongoshNoticeBar
					.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).build());
		} else {
			// With bundled shells each radio fills its row, with a vertical indent of 7 pixels on
			// Linux and 2 elsewhere.
			mongoshButton.setLayoutData(
					GridDataBuilder.swtDefaults().indent(0, OperatingSystem.isLinux() ? 7 : 2).span(4, 1).build());
		}

		mongoButton = new Button(composite, SWT.RADIO);
		mongoButton.setText(buildShellLabel("mongo", ""));
		refreshMongoVersion();
		mongoButton.addSelectionListener(new MongoSelectionAdapter(this));

		if (noBundled) {
			mongoButton.setEnabled(false);
			mongoButton.setLayoutData(GridDataBuilder.swtDefaults().span(1, 1).build());
			mongoNoticeBar = WidgetUtils.createInfoToolBar(composite,
					"This option is only available in versions of DataDesk with bundled MongoDB Shells.", 200);
			mongoNoticeBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).build());
		} else {
			mongoButton.setLayoutData(
					GridDataBuilder.swtDefaults().indent(0, OperatingSystem.isLinux() ? 7 : 2).span(4, 1).build());
		}

		pathButton = new Button(composite, SWT.RADIO);
		// When there are no bundled shells, the path row gets a negative vertical indent: 7 pixels
		// on Linux, 2 elsewhere.
		if (noBundled) {
			pathButton.setLayoutData(
					GridDataBuilder.swtDefaults().indent(0, OperatingSystem.isLinux() ? -7 : -2).span(2, 1).build());
		} else {
			pathButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).build());
		}
		pathButton.setText("Use the 'mongo' or 'mongosh' executable found on the 'PATH' environment variable");
		pathButton.addSelectionListener(new PathSelectionAdapter(this));
		pathNoticeBar = WidgetUtils.createInfoToolBar(composite,
				"This option will look for a 'mongo' executable defined in the system PATH. If not found, it will look for a 'mongosh' executable instead.",
				200);

		if (noBundled && OperatingSystem.isLinux()) {
			pathNoticeBar.setLayoutData(GridDataBuilder.fillDefaults().indent(0, -5).build());
		}

		customPathButton = new Button(composite, SWT.RADIO);
		customPathButton.setLayoutData(GridDataBuilder.swtDefaults().span(4, 1).build());
		customPathButton.setText("Use the following 'mongo' or 'mongosh' (starting from 1.1.1) executable:");

		// The path field and its browse bar share an inner two-column composite that spans the
		// row, so the field can grow while the bar keeps its size.
		Composite composite2 = new Composite(composite, SWT.NONE);
		composite2.setLayout(GridLayoutBuilder.builder().margins(0, OperatingSystem.isLinux() ? 7 : 2)
				.spacing(5, -1).numColumns(2).build());
		composite2.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).grab(true, false).build());

		executablePathText = (Text) WidgetFactory.TEXT.create(composite2);
		executablePathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		// The field and browse bar stay disabled until the custom-path radio is chosen, either
		// through its adapter or through setSelectedShell.
		executablePathText.setEnabled(false);

		customPathButton.addSelectionListener(new CustomPathSelectionAdapter(this));

		executableBrowseBar = (ToolBar) WidgetFactory.TOOL_BAR.create(composite2);
		executableBrowseBar.setLayoutData(GridDataBuilder.fillDefaults().build());
		executableBrowseItem = new ToolItem(executableBrowseBar, SWT.PUSH);
		executableBrowseItem.setImage(IconLoader.getImage(IconName.FilePicker));
		executableBrowseItem.addSelectionListener(new ExecutableBrowseAdapter(this));
		executableBrowseBar.setEnabled(false);
	}

	/**
	 * A null or empty version leaves the version part out, and the first "version " is removed, so
	 * "version 2.0.1" for mongo gives "Use the 'mongo' executable (ver. 2.0.1) bundled with "
	 * followed by the product name.
	 */
	private String buildShellLabel(String shellName, String version) {
		return "Use the '" + shellName + "' executable "
				+ (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version.replaceFirst("version ", "") + ") ") + "bundled with "
				+ BundleInfo.getProductName();
	}

	/**
	 * Switches the custom path field and its browse bar together, then refreshes the browse icon
	 * so that on Linux it matches the new state.
	 */
	final void setExecutableEnabled(boolean enable) {
		executablePathText.setEnabled(enable);
		executableBrowseBar.setEnabled(enable);

		updateBrowseIcon(executableBrowseItem);
	}

	final void updateBrowseIcon(ToolItem item) {
		// On Linux a disabled item shows an explicitly greyed copy of its image
		if (OperatingSystem.isLinux()) {
			// An enabled item, or one with no image yet, gets the normal picker icon back;
			// otherwise its current image is replaced with a greyed copy.
			if (item.isEnabled() || item.getImage() == null) {
				item.setImage(IconLoader.getImage(IconName.FilePicker));
			} else {
				item.setImage(WidgetUtils.disabledImage(item.getImage()));
			}
		}
	}

	/**
	 * Runs the probe on a named background thread so the UI does not block, then posts the label
	 * change with asyncExec, because SWT widgets may only be touched on the UI thread.
	 */
	final void refreshMongoVersion() {
		new NamedThread(() -> {
			String version = fetchShellVersion(mongoDefaultKind);
			WidgetUtils.asyncExec(() -> updateShellLabel("mongo", version));
		}, "IntelliShellPreferences::updateMongoVersion").start();
	}

	/**
	 * Same flow as refreshMongoVersion, for the mongosh radio.
	 */
	final void refreshMongoshVersion() {
		new NamedThread(() -> {
			String version = fetchShellVersion(mongoshDefaultKind);
			WidgetUtils.asyncExec(() -> updateShellLabel("mongosh", version));
		}, "IntelliShellPreferences::updateMongoshVersion").start();
	}

	/**
	 * Any exception from the registry lookup or the fetch is logged at debug level and treated as
	 * no result, so the caller gets null and the label shows no version.
	 */
	private String fetchShellVersion(ShellKind type) {
		ShellVersionResult result = null;
		try {
			result = ShellVersionFetcher.forConfig(MongoConfigRegistry.forKind(type)).fetch();
		} catch (Exception e) {
			Logger.debug(e);
		}
		return result == null ? null : result.getVersion();
	}

	/**
	 * Returns the mongo kind only while the mongo radio is selected; every other state, including
	 * the path or custom radio or no selection at all, yields the mongosh kind.
	 */
	public ShellKind getSelectedDefaultKind() {
		if (mongoButton.getSelection()) {
			return mongoDefaultKind;
		} else {
			return mongoshDefaultKind;
		}
	}

	/**
	 * Clears everything first, because setting a radio from code does not deselect the others. A
	 * LegacyShell then selects mongo or mongosh by isLegacyShell, a DefaultShell selects the PATH
	 * radio, and a CustomPathShell selects the custom radio with its path filled in. Anything
	 * else, null included, falls back to mongosh.
	 */
	public void setSelectedShell(MongoConfig mongoConfig) {
		clearSelection();

		if (mongoConfig instanceof LegacyShell) {
			if (((LegacyShell) mongoConfig).isLegacyShell()) {
				mongoButton.setSelection(true);
			} else {
				mongoshButton.setSelection(true);
			}
		} else if (mongoConfig instanceof DefaultShell) {
			pathButton.setSelection(true);
		} else if (mongoConfig instanceof CustomPathShell) {
			customPathButton.setSelection(true);
			setExecutableEnabled(true);
			executablePathText.setText(mongoConfig.getPath());
		} else {
			mongoshButton.setSelection(true);
		}
	}

	/**
	 * Resets the shell group to no choice: every radio off, the custom path empty, and its field
	 * and browse bar disabled.
	 */
	private void clearSelection() {
		mongoButton.setSelection(false);
		mongoshButton.setSelection(false);
		pathButton.setSelection(false);
		customPathButton.setSelection(false);
		mongoshButton.setSelection(false);
		executablePathText.setText("");
		setExecutableEnabled(false);
	}

	/**
	 * Checks the radios in a fixed order and maps the first selected one to a registry config; the
	 * custom path is passed exactly as typed, and null comes back when no radio is on.
	 */
	public MongoConfig getSelectedShell() {
		if (mongoButton.getSelection()) {
			return MongoConfigRegistry.forKind(mongoDefaultKind);
		} else if (mongoshButton.getSelection()) {
			return MongoConfigRegistry.forKind(mongoshDefaultKind);
		} else if (pathButton.getSelection()) {
			return MongoConfigRegistry.pathShell();
		} else if (customPathButton.getSelection()) {
			return MongoConfigRegistry.customPath(executablePathText.getText());
		}
		return null;
	}

	/**
	 * Does nothing once the check box is disposed.
	 */
	public void setAutomaticQuery(Boolean automaticQuery) {
		if (WidgetUtils.isAlive(automaticQueryOption)) {
			automaticQueryOption.setState(TriState.fromBoolean(automaticQuery));
		}
	}

	/**
	 * Returns null when the check box is disposed; otherwise returns whatever toBoolean gives for
	 * the current state.
	 */
	public Boolean getAutomaticQuery() {
		if (WidgetUtils.isAlive(automaticQueryOption)) {
			return automaticQueryOption.getState().toBoolean();
		}
		return null;
	}

	public void setDisableQueryAssist(boolean disableQueryAssist) {
		if (WidgetUtils.isAlive(disableQueryAssistButton)) {
			// The checkbox is checked when disableQueryAssist is true. isQueryAssistEnabled reads
			// it back inverted, so the two calls stay consistent
			// with each other.
			disableQueryAssistButton.setSelection(disableQueryAssist);
		}
	}

	/**
	 * Reports enabled when the check box has been disposed.
	 */
	public boolean isQueryAssistEnabled() {
		if (WidgetUtils.isAlive(disableQueryAssistButton)) {
			return !disableQueryAssistButton.getSelection();
		}
		return true;
	}

	/**
	 * The field and browse bar follow the check box only while the panel itself is enabled, the
	 * same rule setEnabled applies.
	 */
	public void setMongorcEnabled(boolean enabled) {
		if (!WidgetUtils.isDisposed(mongorcCheckbox)) {
			mongorcCheckbox.setSelection(enabled);
			mongorcPathText.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
			mongorcBrowseBar.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
		}
	}

	/**
	 * Ignored once the field is disposed.
	 */
	public void setMongorcPath(String path) {
		if (!WidgetUtils.isDisposed(mongorcPathText)) {
			mongorcPathText.setText(path);
		}
	}

	public String getMongorcPath() {
		if (!WidgetUtils.isDisposed(mongorcPathText)) {
			return mongorcPathText.getText();
		}
		return null;
	}

	/**
	 * True only when the check box is ticked and the path is neither null nor empty; a disposed
	 * widget counts as having no mongorc.
	 */
	public boolean hasMongorc() {
		if (WidgetUtils.isDisposed(mongorcCheckbox) || WidgetUtils.isDisposed(mongorcPathText)) {
			return false;
		}
		return mongorcCheckbox.getSelection() && !Strings.isNullOrEmpty(getMongorcPath());
	}

	/**
	 * Runs on the UI thread after a version fetch, when the panel or its radios may already be
	 * disposed, hence the checks. The shell group is then laid out again with all cached sizes
	 * flushed, because the new label text changes the radio's size.
	 */
	private void updateShellLabel(String shellName, String version) {
		if (!WidgetUtils.isDisposed(this)) {
			if (shellName.equals("mongosh") && !WidgetUtils.isDisposed(mongoshButton)) {
				mongoshButton.setText(buildShellLabel(shellName, version));
			} else if (shellName.equals("mongo") && !WidgetUtils.isDisposed(mongoButton)) {
				mongoButton.setText(buildShellLabel(shellName, version));
			}
			mongoButton.getParent().layout(true, true);
		}
	}

	/**
	 * Reapplies every enable rule instead of only toggling the composite: the bundled radios also
	 * need bundled shells, the custom field and browse bar need the custom radio selected, and the
	 * mongorc field and bar need the check box ticked.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		boolean hasBundles = MongoConfigRegistry.hasBundledShells();

		mongoshButton.setEnabled(hasBundles && enabled);
		mongoButton.setEnabled(hasBundles && enabled);
		customPathButton.setEnabled(enabled);
		setExecutableEnabled(customPathButton.getSelection() && enabled);
		pathButton.setEnabled(enabled);
		mongorcCheckbox.setEnabled(enabled);
		mongorcPathText.setEnabled(mongorcCheckbox.getSelection() && enabled);
		mongorcBrowseBar.setEnabled(mongorcCheckbox.getSelection() && enabled);
		automaticQueryOption.getButton().setEnabled(enabled);
		disableQueryAssistButton.setEnabled(enabled);
		// The notice bars and their items are switched as well; the null checks cover the case
		// where bundled shells exist and these bars were never created.
		if (mongoshNoticeBar != null) {
			mongoshNoticeBar.setEnabled(enabled);
			Arrays.stream(mongoshNoticeBar.getItems()).forEach(item -> item.setEnabled(enabled));
		}
		if (mongoNoticeBar != null) {
			mongoNoticeBar.setEnabled(enabled);
			Arrays.stream(mongoNoticeBar.getItems()).forEach(item -> item.setEnabled(enabled));

		}
		pathNoticeBar.setEnabled(enabled);
		Arrays.stream(pathNoticeBar.getItems()).forEach(item -> item.setEnabled(enabled));
	}
}
