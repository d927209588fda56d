/*
 * Builds and runs the editing view for one aggregation pipeline stage. The top half holds an
 * operator combo, an optional template combo, an include checkbox and a JSON text editor. The
 * bottom half is a "Stage data" section that shows the stage's input and output result panes in a
 * sash. Edits to the text or the operator are written into the StageEntry, mark the
 * AggregationBuilder dirty and ask it to refresh the stage; results come back through the
 * ResultsListener methods, which route each call to the input or output pane. Sash weights, the
 * collapsed pane, the orientation and whether the results section is shown are written to a
 * StateMap by saveState and read back by the StateMap constructor. Static fields carry the last
 * orientation and collapse choices over to tabs built later.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.hints.HintBar;
import t3.eldanex.gui.hints.toggle.HintUpdaterFactory;
import t3.eldanex.gui.notices.EditorStatus;
import t3.eldanex.mongodb.assist.aggregation.EditorHandler;
import t3.eldanex.mongodb.assist.aggregation.SuggestionProvider;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.HelpLinks;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.actions.ContextMenuInstaller;
import t3.utils.actions.MenuItemIds;
import t3.utils.actions.ShortcutBinder;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import app.utils.JsonFormatter;
import t3.utils.execution.stats.StageData;
import t3.utils.gui.CollapsedLabel;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.mongo.query.context.ConnectionInfo;
import t3.utils.settings.AppSettings;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.SashForm;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.ManagedTabItem;

/**
 * SWT composite for authoring aggregation pipeline stages.
 */
public class AggregationStageTab extends Composite implements ResultsListener, ReadyAware {

	/**
	 * Header-only bar that takes the place of the stage data section while it is hidden;
	 * collapseResults builds it and expandResults disposes it.
	 */
	protected Composite resultsSection;

	private EditorHandler editorHandler;

	private static final int COLLAPSED_SIZE = 20;
	/**
	 * Indexes into paneViews; otherIndex, runStage and the ResultsListener methods use the
	 * literals 0 and 1 with the same meaning.
	 */
	private static final int INPUT_PANE = 0;
	private static final int OUTPUT_PANE = 1;

	/**
	 * Keys under which the ParamBundle passed to the restoring constructor holds the arguments of
	 * the private constructor.
	 */
	static final String PARENT_KEY = "parent";
	static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
	static final String STAGE_ENTRY_KEY = "stageEntry";
	static final String MAIN_TAB_ITEM_KEY = "mainTabItem";

	final StageEntry stage;

	/**
	 * True while input and output sit side by side; collapsePane also uses it to choose between a
	 * tall, narrow strip and a wide, short one.
	 */
	boolean horizontalSplit = true;

	/**
	 * Static, so it is shared by every tab: a newly built tab opens with the orientation that any
	 * tab applied last.
	 */
	private static int orientation = SWT.HORIZONTAL;

	private ExpandState expandState;

	/**
	 * Static copy of the most recent expandState, copied into each new tab by the private
	 * constructor.
	 */
	private static ExpandState savedExpandState = ExpandState.Split;

	private boolean resultsExpanded = true;

	/**
	 * Static copy of the most recent results-section choice; a new tab collapses its results at
	 * once when this is false.
	 */
	private static boolean savedResultsExpanded = true;

	/**
	 * Index of the pane left visible when the other is collapsed; refresh, hasResults,
	 * hasResultsPane and getActivePaneDocs read it. restoreSplit leaves it unchanged, so it keeps
	 * the value from the last collapse.
	 */
	int maximizedPane = OUTPUT_PANE;

	final AggregationBuilder builder;

	private SashForm editorSplit;

	private Composite editorComposite;

	private Composite headerComposite;

	private Composite operatorGroup;

	private Label stageLabel;

	Combo operatorCombo;

	private Combo templateCombo;

	private JsonEditor textEditor;

	Button includeButton;

	/**
	 * Filled by buildResultsPane, with the input pane at INPUT_PANE and the output pane at
	 * OUTPUT_PANE.
	 */
	private final ResultPane[] paneViews = new ResultPane[2];

	private ToolItem splitToggleItem;

	private SashForm stageSash;

	/**
	 * Narrow strip with a rotated label that replaces a collapsed pane; it is disposed or null
	 * while both panes are shown.
	 */
	private Composite collapsedPane;

	private Composite stageSplitContainer;

	private SuggestionProvider suggestionProvider;

	private Composite templateGroup;

	private HintBar hintBar;

	/**
	 * Created only when the hint bar is ready; running it makes the toggle button match
	 * hintsEnabled.
	 */
	private Runnable hintUpdater;

	/**
	 * Local copy of the builder's hint flag, read by the hint toggle and updated only through
	 * setHintsEnabled.
	 */
	private boolean hintsEnabled;

	private Composite stageSection;

	private static final String TAB_NAME = "AggregationStageTab";

	@Override
	public SettingsMap toSettingsMap() {
		return saveState();
	}

	/** The tab is built: work waiting for that runs now. */
	void finishInit() {
		markReady();
	}

	/** Tells the session that the tab's layout changed, so the editor is saved again. */
	void fireChanged() {
		this.builder.fireChanged();
	}

	/** The panes were resized or collapsed: the layout is saved again. */
	void updateLayout() {
		fireChanged();
	}

	/**
	 * Factory for a brand-new stage: operators are added to the combo here, and finishInit marks
	 * the tab ready. The restoring constructor does neither.
	 */
	public static AggregationStageTab create(final Composite parent, final AggregationBuilder aggregationBuilder,
			final StageEntry stageEntry, final ManagedTabItem mainTabItem) {
		AggregationStageTab stageTab;
		stageTab = new AggregationStageTab(parent, aggregationBuilder, stageEntry, true, mainTabItem);
		stageTab.finishInit();
		return stageTab;
	}

	AggregationStageTab(final StateMap stateMap, final ParamBundle paramBundle) {
		this((Composite) paramBundle.get(PARENT_KEY), (AggregationBuilder) paramBundle.get(AGGREGATION_BUILDER_KEY),
				(StageEntry) paramBundle.get(STAGE_ENTRY_KEY), false, (ManagedTabItem) paramBundle.get(MAIN_TAB_ITEM_KEY));
		try {
			int[] weights = new int[2];
			weights[0] = (Integer) stateMap.get("editorWeight");
			weights[1] = (Integer) stateMap.get("resultsWeight");
			this.editorSplit.setWeights(weights);
		}
		catch (final Exception e) {
		}

		try {
			int[] weights = new int[2];
			weights[0] = (Integer) stateMap.get("inputWeight");
			weights[1] = (Integer) stateMap.get("outputWeight");
			this.stageSash.setWeights(weights);
		}
		catch (final Exception e) {
		}

		try {
			ExpandState wantedExpandState = ExpandState.fromIndex((Integer) stateMap.get("expandState"));
			if (wantedExpandState == ExpandState.InputCollapsed) {
				// Passing false keeps the restore from calling updateLayout, which would report a
				// change to the builder.
				this.collapsePane(INPUT_PANE, false);
			}
			else if (wantedExpandState == ExpandState.OutputCollapsed){
				this.collapsePane(OUTPUT_PANE, false);
			} else if (wantedExpandState == ExpandState.Split) {
				this.restoreSplit();
			}
		}
		catch (final Exception e) {
		}

		try {
			this.horizontalSplit = (Boolean) stateMap.get("horizontalResultsSplit");
			this.applyOrientation(this.horizontalSplit);
		}
		catch (final Exception e) {
		}

		try {
			resultsExpanded = (Boolean) stateMap.get("resultsSectionExpandState");
			if (resultsExpanded) {
				this.expandResults();
			} else {
				this.collapseResults();
			}
		}
		catch (final Exception e) {
		}

		// Lays out every descendant again, because the restore steps may have disposed and
		// re-created strips and bars.
		layout(true, true);
	}

	/**
	 * buildEditor must run before setEnabledState and applyOrientation, since both use paneViews,
	 * includeButton and splitToggleItem, which it creates. The static last-used settings are
	 * applied after the widgets exist.
	 */
	private AggregationStageTab(final Composite parent, final AggregationBuilder aggregationBuilder,
			final StageEntry stageEntry, final boolean populateOperators, final ManagedTabItem mainTabItem) {
		super(parent, SWT.NONE);
		this.builder = aggregationBuilder;
		this.stage = stageEntry;
		this.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());

		this.setLayout(GridLayoutFactory.create().setColumns(1).setEqualWidth(false).setMargins(0, 0)
				.setPadding(0, 0, 0, 0).build());
		this.buildEditor(mainTabItem);
		if (populateOperators) {
			this.populateOperators();
		}

		this.setEnabledState(stageEntry.isEnabled());
		this.expandState = savedExpandState;
		this.applyOrientation(orientation == SWT.HORIZONTAL);
		this.resultsExpanded = savedResultsExpanded;
		if (!resultsExpanded) {
			collapseResults();
		}
	}

	/**
	 * Runs no query itself: it only hands the suggestion provider the builder's current connection
	 * and database, so completions follow a changed selection.
	 */
	public void runQuery() {
		if (this.suggestionProvider != null) {
			Connection selectedConnection = this.builder.getConnection();
			String databaseName = this.builder.getDatabaseName();
			this.suggestionProvider.setConnectionInfo(new ConnectionInfo(selectedConnection, databaseName));
		}
	}

	/**
	 * editorSplit stacks the operator row with its editor above the stage data section, with a
	 * 30/70 weight split.
	 */
	private void buildEditor(final ManagedTabItem parent) {
		this.editorSplit = new SashForm(this, SWT.VERTICAL);
		this.editorSplit.setLayoutData(GridDataBuilder.createFill()
				.setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
		this.editorSplit.setSashWidth(WidgetUtils.scale(10));
		this.buildOperatorRow(this.editorSplit);
		this.buildStageHeader(this.editorSplit, parent);
		// Focus is deferred until the display handles pending events; the guard returns when the
		// editor's text widget does not exist yet.
		WidgetUtils.runAsync(this.getDisplay(), () -> {
			if (textEditor.getSourceViewer().getTextWidget() == null) {
				Logger.debug("Widget has not created yet, therefore returning from call in order not to crash");
				return;
			}
			textEditor.getSourceViewer().getTextWidget().setFocus();
		});
		this.editorSplit.setWeights(new int[] { 30, 70 });
	}

	/**
	 * headerComposite has three columns: operatorGroup, the bold stage label and the include
	 * checkbox. The editor widgets go below it in editorComposite.
	 */
	private void buildOperatorRow(final Composite parent) {
		this.editorComposite = new Composite(parent, SWT.NONE);
		this.editorComposite
				.setLayout(GridLayoutFactory.createRow().setColumns(3).build());

		this.headerComposite = new Composite(this.editorComposite, SWT.NONE);
		this.headerComposite.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).build());
		this.headerComposite.setLayout(GridLayoutFactory.create().setSpacing(2, -1).setMargins(0, 0)
				.setPadding(5, 5, 5, 6).setColumns(3).build());
		this.headerComposite.addPaintListener(event -> {
			WidgetUtils.paintBorders(event.gc, this.headerComposite, false, true, false, false);
		});

		this.operatorGroup = new Composite(this.headerComposite, SWT.NONE);
		this.operatorGroup.setLayout(GridLayoutFactory.create().setSpacing(4, -1).setMargins(0, 0).setColumns(3)
				.build());
		this.operatorGroup.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());

		Label separator = new Label(this.operatorGroup, SWT.NONE);
		separator.setText("Operator:");
		separator.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(false, false)
				.build());
		this.operatorCombo = new Combo(this.operatorGroup, SWT.DROP_DOWN);
		this.operatorCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER)
				.setGrab(false, false).build());
		// Shows the stage's operator before the combo has items; populateOperators sets the text
		// again after filling the list.
		operatorCombo.setText(stage.getOperator());

		this.stageLabel = new Label(this.headerComposite, SWT.NONE);
		this.stageLabel.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
		// The bold font is derived from the label's first FontData. A Font created with new must
		// be disposed, so it is released together with the label.
		FontData[] fontData = this.stageLabel.getFont().getFontData();
		if (fontData.length > 0) {
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			this.stageLabel.setFont(boldFont);
			this.stageLabel.addDisposeListener((e) -> boldFont.dispose());
		}

		this.updateStageLabel();
		this.includeButton = new Button(this.headerComposite, SWT.CHECK);
		this.includeButton.setLayoutData(GridDataBuilder.createFill()
				.setAlignment(SWT.RIGHT, SWT.CENTER).setGrab(false, false).build());
		this.includeButton.setText("Include in the pipeline");
		this.includeButton.setSelection(this.stage.isEnabled());
		this.includeButton.addSelectionListener(new IncludeSelectListener(this));
		this.buildEditorWidgets(this.editorComposite);
	}

	/**
	 * Built on demand by updateTemplates when the current operator has more than one template, as
	 * the third column of operatorGroup.
	 */
	private void buildTemplateRow() {
		this.templateGroup = new Composite(this.operatorGroup, SWT.NONE);
		this.templateGroup.setLayout(GridLayoutFactory.createFill()
				.setSpacing(2, -1).setColumns(2).build());
		this.templateGroup.setLayoutData(GridDataBuilder.createFill()
				.setIndent(2, 0).setGrab(false, false).build());
		Label separator;
		separator = new Label(this.templateGroup, SWT.NONE);
		separator.setText("Template:");
		this.templateCombo = new Combo(this.templateGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.templateCombo.setFont(operatorCombo.getFont());
		this.templateCombo.setLayoutData(GridDataBuilder.createFill()
				.setAlignment(SWT.FILL, SWT.CENTER).setGrab(false, false).setIndent(0, 1).build());
		this.templateCombo.addSelectionListener(new NbClosure3(this));
	}
	/**
	 * Example: a stage whose position is 3 is labelled "Stage 3".
	 */
	void updateStageLabel() {
		this.stageLabel.setText("Stage " + this.stage.position);
	}

	/**
	 * Lists the operators compatible with the connection's server version, database and
	 * collection, then "Other...". After that it builds or drops the template row and selects the
	 * entry that matches the stored specification.
	 */
	void populateOperators() {
		List<AggregateOperator> compatible = AggregateOperator.getCompatibleOperators(this.builder.getConnection().getVersion(),
				this.builder.getDatabaseName(), this.builder.getCollectionName());
		for (AggregateOperator op : compatible) {
			operatorCombo.add(op.getOperatorName());
		}

		this.operatorCombo.add("Other...");
		this.operatorCombo.addSelectionListener(new OperatorSelectListener(this));
		this.operatorCombo.setText(stage.getOperator());
		this.headerComposite.layout(true, true);
		this.updateTemplates();
		this.syncTemplateSelection(this.stage.getSpecification());
	}

	/**
	 * With more than one template, the row is created if needed and filled with template names in
	 * list order, so combo index i names templates.get(i). With one template or none, any existing
	 * row is disposed.
	 */
	void updateTemplates() {
		List<OperatorTemplate> templates = this.findOperatorTemplates(this.stage.getOperator());
		if (templates != null && templates.size() > 1) {
			if (this.templateGroup == null || this.templateGroup.isDisposed()) {
				this.buildTemplateRow();
			}

			this.templateCombo.setItems(templates.stream().map(OperatorTemplate::getName).toArray((size) -> {
				return new String[size];
			}));
			this.headerComposite.layout(true, true);
		} else if (this.templateGroup != null && !this.templateGroup.isDisposed()) {
			this.templateGroup.dispose();
			this.headerComposite.layout(true, true);
		}

	}

	/**
	 * Adds the marker at the top when it is absent, then selects index 0.
	 */
	private void selectTemplateItem(final String item) {
		if (this.templateGroup != null && !this.templateGroup.isDisposed()) {
			if (Arrays.stream(this.templateCombo.getItems()).noneMatch((x) -> {
				return x.equals(item);
			})) {
				this.templateCombo.add(item, 0);
			}

			this.templateCombo.select(0);
		}
	}

	/**
	 * Drops the marker from the template combo when present; does nothing without a live template
	 * row.
	 */
	private void removeTemplateItem(final String item) {
		if (this.templateGroup != null && !this.templateGroup.isDisposed()) {
			if (Arrays.stream(this.templateCombo.getItems()).anyMatch((x) -> {
				return x.equals(item);
			})) {
				this.templateCombo.remove(item);
			}

		}
	}

	/**
	 * Decides whether the specification is a known template. An empty specification shows the
	 * EMPTY marker. Text equal to a template selects that template and marks the stage templated.
	 * Any other text shows the CUSTOM marker and clears the templated flag. Without a template
	 * row, the flag is only ever set, and only on an exact match.
	 */
	private void syncTemplateSelection(final String specification) {
		if (this.templateGroup != null && !this.templateGroup.isDisposed()) {
			if (Strings.isNullOrEmpty(specification)) {
				this.selectTemplateItem(TemplateMarker.EMPTY.toString());
				this.removeTemplateItem(TemplateMarker.CUSTOM.toString());
			} else {
				List<OperatorTemplate> templates = this.findOperatorTemplates(this.stage.getOperator());
				if (templates != null) {
					// Finds the first template whose text equals the specification: for templates
					// [A, B, C] with B's text, match is 1 and index 1 is selected; no match gives
					// -1.
					int match = IntStream.range(0, templates.size()).filter((i) -> {
						return specification.equals(templates.get(i).getSpecification());
					}).findFirst().orElse(-1);
					if (match >= 0) {
						this.removeTemplateItem(TemplateMarker.CUSTOM.toString());
						this.stage.setTemplated(true);
						this.templateCombo.select(match);
					} else {
						this.stage.setTemplated(false);
						this.removeTemplateItem(TemplateMarker.EMPTY.toString());
						this.selectTemplateItem(TemplateMarker.CUSTOM.toString());
					}

				}
			}
		} else {
			List<OperatorTemplate> templates = this.findOperatorTemplates(this.stage.getOperator());
			if (templates != null && templates.stream().anyMatch((t) -> {
				return t.getSpecification().equals(specification);
			})) {
				this.stage.setTemplated(true);
			}
		}
	}

	/**
	 * Replaces the editor text with its formatted form at the configured indent; the text listener
	 * then stores it when it differs from the stage.
	 */
	void formatSpecification() {
		String currentSpec = this.textEditor.getText();
		this.textEditor.setText(JsonFormatter.format(currentSpec, AppSettings.getInstance().getJsonIndent()));
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it rebuilds the items and keeps what the
	 * user had. Text found in the new list is selected by its index; any other text stays as free
	 * text.
	 */
	void setOperators(final List<AggregateOperator> operators) {
		if (operators != null && !operators.isEmpty()) {
			String currentOperator = this.operatorCombo.getText();
			this.operatorCombo.removeAll();
			for (AggregateOperator op : operators) {
				this.operatorCombo.add(op.getOperatorName());
			}

			this.operatorCombo.add("Other...");
			this.operatorCombo.addSelectionListener(new OperatorListSelectListener(this));
			List<String> items = Arrays.asList(this.operatorCombo.getItems());
			if (items.contains(currentOperator)) {
				this.operatorCombo.select(items.indexOf(currentOperator));
			} else {
				this.operatorCombo.setText(currentOperator);
			}

			this.headerComposite.layout(true, true);
		}
	}

	/**
	 * The suggestion provider receives suppliers rather than values, so the database, collection,
	 * this stage's index and the builder's stage list are read each time a suggestion is computed.
	 * The provider is closed when the tab is disposed.
	 */
	private void buildEditorWidgets(final Composite parent) {
		ConnectionInfo connectionInfo = new ConnectionInfo(this.builder.getConnection(), this.builder.getDatabaseName());
		this.suggestionProvider = new SuggestionProvider(connectionInfo, this.builder::getDatabaseName,
				this.builder::getCollectionName,
				() -> new Pair(Integer.valueOf(this.stage.getIndex()), this.builder.stages));
		hintsEnabled = this.builder.isHintsEnabled();
		this.editorHandler = new EditorHandler(this.suggestionProvider, this.builder.isHintsEnabled());
		addDisposeListener((e) -> {
			if (this.suggestionProvider != null) {
				this.suggestionProvider.close();
			}
		});
		Composite textPanel = new Composite(parent, SWT.NONE);
		textPanel.setLayout(GridLayoutFactory.createRow().build());
		textPanel.setLayoutData(GridDataBuilder.createFill()
				.setSpan(3, 1).setGrab(true, true).build());

		this.textEditor = new JsonEditor(textPanel, SWT.NONE, JsonSyntax.JAVA_JSON, 1030, this.editorHandler);
		textEditor.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, true).build());
		// The stored specification is loaded before the text listener is added, so this first fill
		// does not mark the builder dirty.
		textEditor.getSourceViewer().getTextWidget().setText(this.stage.getSpecification());
		AggregateOperator matchOperator = AggregateOperator.MATCH;
		// The caret goes to the operator's cursor offset only when the stage is $match and its
		// text is the match template's description.
		if (matchOperator.getOperatorName().equals(this.stage.getOperator())
				&& matchOperator.isTemplateDescription(this.stage.getSpecification())) {
			this.moveCaretToCursorPosition();
		}
		hintBar = new HintBar(textPanel, textEditor, 27);
		// Every edit flags the operator combo's "specificationHasBeenModified" data. The rest runs
		// only when the text differs from the stored specification. applyTemplate and
		// applyOperatorChange store the specification before setting the widget text, so their own
		// updates do not mark the builder dirty or refresh the stage again.
		textEditor.getSourceViewer().addTextListener((event) -> {
			this.operatorCombo.setData("specificationHasBeenModified", true);
			String revisedSpecification = this.textEditor.getText();
			if (!Objects.equals(revisedSpecification, this.stage.getSpecification())) {
				this.stage.setSpecification(revisedSpecification);
				this.syncTemplateSelection(revisedSpecification);
				this.builder.setDirty(true);
				this.builder.refreshStage(this.stage.getIndex(), false);
			}

		});
		// Reacts only when the bundle's aggregation editor feature check passes. Text of two or
		// more characters that lacks a leading "$" gets one, and the caret moves to the end. For
		// example, "ma" becomes "$ma", while a lone "m" is left as typed.
		this.operatorCombo.addModifyListener((event) -> {
			if (event.getSource() instanceof Combo) {
				if (!BundleInfo.checkFeature(this.getShell(), AppFeature.AGGREGATION_EDITOR)) {
					return;
				}

				Combo operatorEntry = (Combo) event.getSource();
				String previousOperator = this.stage.getOperator();
				String newOperator = operatorEntry.getText();
				if (!newOperator.startsWith("$") && newOperator.length() > 1) {
					newOperator = "$" + newOperator;
					operatorEntry.setText(newOperator);
					operatorEntry.setSelection(new Point(operatorEntry.getText().length(),
							operatorEntry.getText().length()));
				}

				// An unchanged operator returns here without touching the stage.
				if (newOperator.equals(previousOperator)) {
					return;
				}

				// updateTemplates runs before applyOperatorChange because applySelectedTemplate
				// selects the first template only when a template row exists for the new operator.
				this.stage.setOperator(newOperator);
				this.builder.setDirty(true);
				this.updateTemplates();
				this.applyOperatorChange(newOperator);
				this.syncTemplateSelection(this.stage.getSpecification());
				this.builder.refreshStage(this.stage.getIndex(), false);
				this.builder.refreshViews();
			}

		});
		this.operatorCombo.addKeyListener(new OperatorKeyListener(this));
		Menu contextMenu = this.textEditor.getContextMenu();
		addDisposeListener((e) -> contextMenu.dispose());
		contextMenu.addMenuListener(new ContextMenuShownListener(this, contextMenu));

		this.textEditor.getSourceViewer().getTextWidget().addFocusListener(new EditorFocusListener(this));
		ContextMenuInstaller.install(this.textEditor.getSourceViewer().getTextWidget(), this.createActionHandler());

		// A banner is shown while the TypeScript engine is still starting; it is hidden on
		// start-up only if this tab still exists.
		if (!TypeScriptEngine.getInstance().isStarted()) {
			this.textEditor.showBanner(EditorStatus.TYPESCRIPTENGINE_WARMING_UP, "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");
			TypeScriptEngine.getInstance().onStarted(() -> {
				WidgetUtils.runWhenAlive(this, () -> {
					this.textEditor.hideBanner(EditorStatus.TYPESCRIPTENGINE_WARMING_UP);
				});
			});
		}
		this.initHints();
	}


	/**
	 * Fills in the hint bar's toggle and its reference link.
	 */
	private void initHints() {
		this.initAutoSuggestHint();
		this.initQuickReference();
	}

	/**
	 * The toggle asks the builder to flip its own flag, which is based on the local copy. The
	 * local hintsEnabled changes only when setHintsEnabled is called.
	 */
	void initAutoSuggestHint() {
		if (WidgetUtils.isReady(this.hintBar)) {
			this.hintBar.setToggleText("Use Aggregation Editor to auto-suggest " +
					"hints as you type");
			this.hintUpdater = HintUpdaterFactory.createUpdater(this.hintBar.getToggleButton(), () -> {
				return this.hintsEnabled;
			});
			this.hintUpdater.run();
			this.hintBar.addToggleListener(SWT.Selection, (event) -> {
				this.builder.setHintsEnabled(!this.hintsEnabled);
				this.builder.updateLayout();
			});
		}

	}

	/**
	 * The link opens the operator reference URL with the platform's default program.
	 */
	private void initQuickReference() {
		if (WidgetUtils.isReady(this.hintBar)) {
			this.hintBar.setLinkText("Operator Quick Reference");
			this.hintBar.addLinkListener(SWT.Selection, (event) -> {
				Program.launch(HelpLinks.OPERATOR_REFERENCE.toUrl());
			});
		}

	}

	/**
	 * Returns the stage data section built by buildStageHeader.
	 */
	public Composite getStageRoot() {
		return this.stageSection;
	}

	public Composite getEditorComposite() {
		return this.editorComposite;
	}

	/**
	 * Acts only when the new operator is one of the combo's items, so text typed freely leaves the
	 * specification alone. A non-blank specification that is not a template needs confirmation,
	 * and choice 0 means Overwrite. The widget text is then set from the stage, which on "Keep
	 * changes" is the unchanged text.
	 */
	private void applyOperatorChange(final String newOperator) {
		if (Arrays.stream(this.operatorCombo.getItems()).anyMatch((x) -> {
			return x.equals(newOperator);
		})) {
			if (!this.stage.isTemplated() && !StringUtils.trimToEmpty(this.stage.getSpecification()).isEmpty()) {
				int confirmation = MessageBoxes.choose(this.getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.", 4, new String[]{"&Overwrite", "&Keep changes"}, 0);
				if (confirmation == 0) {
					// stage.getOperator() already returns the new operator, because the modify
					// listener stored it first.
					this.applySelectedTemplate(this.stage.getOperator());
					this.stage.setTemplated(true);
				}
			} else {
				this.applySelectedTemplate(this.stage.getOperator());
				this.stage.setTemplated(true);
			}

			this.textEditor.getSourceViewer().getTextWidget().setText(this.stage.getSpecification());
			this.moveCaretToCursorPosition();
		}
	}

	/**
	 * Overwrites without asking when the stage is templated or empty. If the user declines, the
	 * CUSTOM marker is selected again so the combo still shows that the text is custom.
	 */
	final void chooseTemplate(final String templateName) {
		if (!this.stage.isTemplated() && !Strings.isNullOrEmpty(this.stage.getSpecification())) {
			if (MessageBoxes.confirm(this.getShell(), "Overwrite Specification", "Would you like to overwrite the current code with the selected template? All unsaved changes will be lost.", "Overwrite")) {
				this.applyTemplate(templateName);
			} else {
				this.selectTemplateItem(TemplateMarker.CUSTOM.toString());
			}
		} else {
			this.applyTemplate(templateName);
		}

	}

	/**
	 * Both markers are removed so the combo lists only template names. The specification is stored
	 * before the widget text is set, so the text listener sees no change.
	 */
	private void applyTemplate(final String templateName) {
		this.removeTemplateItem(TemplateMarker.EMPTY.toString());
		this.removeTemplateItem(TemplateMarker.CUSTOM.toString());
		this.stage.setSpecification(this.findTemplateSpecification(templateName));
		this.stage.setTemplated(true);
		this.textEditor.getSourceViewer().getTextWidget().setText(this.stage.getSpecification());
		this.moveCaretToCursorPosition();
	}

	/**
	 * Returns the text of the first template with that name, or "" when the name is absent or the
	 * operator has no templates.
	 */
	private String findTemplateSpecification(final String templateName) {
		List<OperatorTemplate> templates = this.findOperatorTemplates(this.stage.getOperator());
		if (templates != null) {
			String spec = null;
			spec = templates.stream().filter(t -> t.getName().equals(templateName))
					.map(t -> t.getSpecification()).findFirst().orElse("");
			return spec;
		} else {
			return "";
		}
	}

	/**
	 * Builds a stage context menu. With a null stage, only pipeline-wide entries appear: run, add,
	 * copy and paste. Positions count from 1: the first stage cannot move up, and with 4 stages
	 * the one at position 4 cannot move down. The builder appends its own entries last.
	 */
	static void addStageMenuItems(final Menu menu, final AggregationBuilder builder, final StageEntry stage) {
		MenuEntry run = new MenuEntry(menu, SWT.NONE);
		run.setImage(IconLoader.load(IconName.Run));
		run.setText("&Run Full Pipeline");
		ShortcutBinder.bind(run, MenuItemIds.AGGREGATION_RUN_PIPELINE);
		run.setEnabled(true);
		run.addSelectionListener(new RunSelectListener(builder));
		if (stage != null) {
			MenuEntry showInput = new MenuEntry(menu, SWT.NONE);
			showInput.setDefaults();
			showInput.setText("&Show Input To This Stage");
			ShortcutBinder.bind(showInput, MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE);
			showInput.setEnabled(stage.isEnabled());
			showInput.addSelectionListener(new ShowInputListener(builder, stage));
			MenuEntry showOutput = new MenuEntry(menu, SWT.NONE);
			showOutput.setDefaults();
			showOutput.setText("&Show Output From This Stage");
			ShortcutBinder.bind(showOutput, MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
			showOutput.setEnabled(stage.isEnabled());
			showOutput.addSelectionListener(new ShowOutputListener(builder, stage));
		}

		new MenuItem(menu, SWT.SEPARATOR);
		MenuEntry addNew = new MenuEntry(menu, SWT.NONE);
		addNew.setImage(IconLoader.load(IconName.Add));
		addNew.setText("&Add New Stage");
		ShortcutBinder.bind(addNew, MenuItemIds.AGGREGATION_ADD_NEW_STAGE);
		addNew.setEnabled(true);
		addNew.addSelectionListener(new AddStageListener(builder));
		if (stage != null) {
			MenuEntry addBefore = new MenuEntry(menu, SWT.NONE);
			addBefore.setDefaults();
			addBefore.setText("Add New Stage &Before This Stage");
			addBefore.addSelectionListener(new QueryPanel(builder, stage));
			MenuEntry addAfter = new MenuEntry(menu, SWT.NONE);
			addAfter.setDefaults();
			addAfter.setText("Add New Stage A&fter This Stage");
			addAfter.setEnabled(true);
			addAfter.addSelectionListener(new AddStageAfterListener(builder, stage));
			MenuEntry duplicate = new MenuEntry(menu, SWT.NONE);
			duplicate.setImage(IconLoader.load(IconName.Duplicate));
			duplicate.setText("D&uplicate This Stage");
			duplicate.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> builder.duplicateStage(stage)));
			MenuEntry delete = new MenuEntry(menu, SWT.NONE);
			delete.setImage(IconLoader.load(IconName.Delete));
			delete.setText("Dele&te This Stage");
			delete.addSelectionListener(new DeleteStageListener(builder, stage));
			new MenuItem(menu, SWT.SEPARATOR);
			MenuEntry moveUp = new MenuEntry(menu, SWT.NONE);
			moveUp.setImage(IconLoader.load(IconName.MoveUp));
			moveUp.setText("&Move This Stage Up");
			ShortcutBinder.bind(moveUp, MenuItemIds.AGGREGATION_MOVE_STAGE_UP);
			moveUp.setEnabled(stage.position > 1);
			moveUp.addSelectionListener(new MoveUpListener(builder, stage));
			MenuEntry moveDown = new MenuEntry(menu, SWT.NONE);
			moveDown.setImage(IconLoader.load(IconName.MoveDown));
			moveDown.setText("Move This Stage &Down");
			ShortcutBinder.bind(moveDown, MenuItemIds.AGGREGATION_MOVE_STAGE_DOWN);
			moveDown.setEnabled(stage.position < builder.stages.size());
			moveDown.addSelectionListener(new MoveDownListener(builder, stage));
		}

		new MenuItem(menu, SWT.SEPARATOR);
		MenuEntry copy = new MenuEntry(menu, SWT.NONE);
		copy.setImage(IconLoader.load(IconName.Copy));
		copy.setText("Cop&y Aggregate Query");
		copy.setEnabled(true);
		copy.addSelectionListener(new CopyQueryListener(builder));
		MenuEntry paste = new MenuEntry(menu, SWT.NONE);
		paste.setImage(IconLoader.load(IconName.Paste));
		paste.setText("&Paste Aggregate Query");
		paste.setEnabled(true);
		paste.addSelectionListener(new PasteQueryListener(builder));
		builder.populateMenu(menu);
	}

	/**
	 * The offset is applied only when it is strictly inside the current text; for example, offset
	 * 12 in a 10-character text leaves the caret alone. An unknown operator also leaves the caret
	 * where it is.
	 */
	final void moveCaretToCursorPosition() {
		AggregateOperator op = AggregateOperator.fromOperatorName(this.stage.getOperator());
		if (op == null) {
			return;
		}
		if (op.getCursorPosition() < this.textEditor.getSourceViewer().getTextWidget().getText().length()) {
			this.textEditor.getSourceViewer().getTextWidget().setCaretOffset(op.getCursorPosition());
		}

	}

	/**
	 * Returns null for an unknown operator; otherwise returns the templates for the connection's
	 * server version, database and collection.
	 */
	private List<OperatorTemplate> findOperatorTemplates(final String operatorName) {
		AggregateOperator operator = AggregateOperator.fromOperatorName(operatorName);
		return operator == null ? null : operator.getOperatorSpecificationTemplates(this.builder.getConnection().getVersion(), this.builder.getDatabaseName(), this.builder.getCollectionName());
	}

	/**
	 * Stores the operator's first template, or "" when it has none or is unknown, and selects the
	 * first entry of a live template combo.
	 */
	private void applySelectedTemplate(final String operatorName) {
		List<OperatorTemplate> specifications = this.findOperatorTemplates(operatorName);
		if (specifications == null) {
			this.stage.setSpecification("");
		} else {
			OperatorTemplate chosen = specifications.stream().findFirst().orElse(new OperatorTemplate("", ""));
			this.stage.setSpecification(chosen.getSpecification());
			if (this.templateGroup != null && !this.templateGroup.isDisposed()) {
				this.templateCombo.select(0);
			}
		}

	}

	/**
	 * Builds the stage data section: a bold header that maximizes on double-click, a toolbar with
	 * the orientation toggle and the hide button, and stageSplitContainer holding the input and
	 * output panes in stageSash. Resizing calls updateLayout so the new sizes get saved.
	 */
	private void buildStageHeader(final Composite parent, final ManagedTabItem mainTabItem) {
		this.stageSection = new Composite(parent, SWT.NONE);
		this.stageSection.setLayout(GridLayoutFactory.create().setMargins(0, 0).setPadding(0, 0, 0, 0).build());
		this.stageSection.addListener(SWT.Resize, (e) -> {
			this.updateLayout();
		});
		WidgetUtils.configureSection(this.stageSection);
		Composite headerComposite = new Composite(this.stageSection, SWT.NONE);
		headerComposite.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).build());
		headerComposite.setLayout(GridLayoutFactory.create().setPadding(2, 5, 0, 0).setMargins(0, 0).setColumns(2)
				.build());
		Label headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).build());
		headerLabel.setText("Stage data");
		FontData[] fontData = headerLabel.getFont().getFontData();
		if (fontData.length > 0) {
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			headerLabel.setFont(boldFont);
			headerLabel.addDisposeListener((e) -> boldFont.dispose());
		}

		headerLabel.addMouseListener(new DoubleClickMaximizeListener(this));
		ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(headerComposite);
		this.splitToggleItem = new ToolItem(toolBar, SWT.PUSH);
		this.splitToggleItem.setImage(IconLoader.load(IconName.SplitVertically));
		this.splitToggleItem.setToolTipText("Show stage input and output vertically");
		this.splitToggleItem.addSelectionListener(new SplitToggleListener(this));
		ToolItem collapseStage = new ToolItem(toolBar, SWT.PUSH);
		collapseStage.setImage(IconLoader.load(IconName.ExpandDown));
		collapseStage.setToolTipText("Hide stage input and output");
		collapseStage.addSelectionListener(new HideResultsListener(this));
		this.stageSplitContainer = new Composite(this.stageSection, SWT.NONE);
		this.stageSplitContainer.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, true).build());
		this.stageSplitContainer.setLayout(GridLayoutFactory.createFill().setMargins(0, 0).setPadding(0, 0, 0, 0)
				.setSpacing(5, 5).build());
		this.stageSash = new SashForm(this.stageSplitContainer, SWT.HORIZONTAL);
		this.stageSash.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, true).build());
		this.buildResultsPane(this.stageSash, INPUT_PANE, "Stage Input",
				"To see the input for this stage, press the run button immediately above.", mainTabItem);
		this.buildResultsPane(this.stageSash, OUTPUT_PANE, "Stage Output",
				"To see the output of this stage, press the run button immediately above.", mainTabItem);
	}

	/**
	 * Any earlier bar is disposed first, so repeated calls never stack bars. Maximizing
	 * editorComposite hides the stage section, and only this header bar with its expand button
	 * stays visible below the editor.
	 */
	final void collapseResults() {
		if (!WidgetUtils.isDisposed(this.resultsSection)) {
			this.resultsSection.dispose();
		}

		this.resultsSection = new Composite(this, SWT.NONE);
		this.resultsSection.setLayoutData(GridDataBuilder.create()
				.setGrab(true, false).setAlignment(SWT.FILL, SWT.FILL).build());
		this.resultsSection.setLayout(GridLayoutFactory.create().setMargins(0, 0).setPadding(0, 0, 0, 0).build());
		Composite headerComposite = new Composite(this.resultsSection, SWT.NONE);
		headerComposite.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).build());
		headerComposite.setLayout(GridLayoutFactory.create().setPadding(2, 5, 0, 0).setMargins(0, 0).setColumns(2)
				.build());
		Label headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).build());
		headerLabel.setText("Stage data");
		FontData[] fontData = headerLabel.getFont().getFontData();
		if (fontData.length > 0) {
			Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			headerLabel.setFont(boldFont);
			headerLabel.addDisposeListener((e) -> boldFont.dispose());
		}

		headerLabel.addMouseListener(new DoubleClickRestoreListener(this));
		ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(headerComposite);
		ToolItem expandStage = new ToolItem(toolBar, SWT.PUSH);
		expandStage.setImage(IconLoader.load(IconName.CollapseUp));
		expandStage.setToolTipText("Show stage input and output");
		expandStage.addSelectionListener(new ShowResultsListener(this));
		this.resultsExpanded = false;
		savedResultsExpanded = false;
		this.editorSplit.setMaximizedControl(this.editorComposite);
		this.layout();
	}

	/**
	 * Removes the header-only bar and shows both halves of editorSplit again, recording the choice
	 * for this tab and for tabs built later.
	 */
	final void expandResults() {
		if (!WidgetUtils.isDisposed(this.resultsSection)) {
			this.resultsSection.dispose();
		}

		this.editorSplit.setMaximizedControl(null);
		this.resultsExpanded = true;
		savedResultsExpanded = true;
		this.layout();
	}

	/**
	 * Each pane gets two callbacks: run, which calls runStage with the matching pane type, and
	 * collapse, which calls collapsePane and reports the layout change. The input pane uses LEFT
	 * and the output pane uses RIGHT until applyOrientation changes them.
	 */
	private void buildResultsPane(final Composite parent, final int pane, final String header, final String placeholder,
								  final ManagedTabItem mainTabItem) {
		this.paneViews[pane] = new StageSidePanel(this, parent, this.builder, this.stage, pane == INPUT_PANE ? SWT.LEFT : SWT.RIGHT, () -> {
			this.runStage(pane == INPUT_PANE ? PaneType.Input : PaneType.Output);
		}, () -> {
			this.collapsePane(pane, true);
		}, mainTabItem, placeholder, pane);
		this.paneViews[pane].setTitle(header);
		this.paneViews[pane].addListener(SWT.Resize, (e) -> {
			this.updateLayout();
		});
	}

	/**
	 * Removes the strip, goes back to one column and lets stageSash show both panes again.
	 */
	final void restoreSplit() {
		if (!WidgetUtils.isDisposed(this.collapsedPane)) {
			this.collapsedPane.dispose();
			this.collapsedPane = null;
		}

		((GridLayout) this.stageSplitContainer.getLayout()).numColumns = 1;
		this.expandState = ExpandState.Split;
		savedExpandState = this.expandState;
		this.stageSash.setMaximizedControl(null);
		this.stageSplitContainer.layout(true, true);
	}

	private static int otherIndex(int pane) {
		return pane == 0 ? 1 : 0;
	}

	/**
	 * Replaces a pane with a 20-pixel strip. In a horizontal split the container gets two columns
	 * and the strip is 20 wide at full height, with its label turned -90 degrees. In a vertical
	 * split there is one column and the strip is 20 high. An input strip is moved above the sash
	 * so it comes first, at the left or top; an output strip stays after it. The other pane is
	 * maximized and remembered in maximizedPane.
	 */
	private void collapsePane(final int pane, final boolean updateLayout) {
		((GridLayout) this.stageSplitContainer.getLayout()).numColumns = this.horizontalSplit ? 2 : 1;
		if (!WidgetUtils.isDisposed(this.collapsedPane)) {
			this.collapsedPane.dispose();
		}

		this.collapsedPane = new Composite(this.stageSplitContainer, SWT.NONE);
		this.collapsedPane.setLayoutData(GridDataBuilder.create()
				.setGrab(!this.horizontalSplit, this.horizontalSplit).setAlignment(SWT.FILL, SWT.FILL)
				.setHint(this.horizontalSplit ? 20 : -1, this.horizontalSplit ? -1 : 20).build());
		if (pane == 0) {
			this.collapsedPane.setLayout(GridLayoutFactory.createFill().setPadding(0, 1, 1, 0).build());
			this.collapsedPane.addPaintListener((event) -> {
				WidgetUtils.paintBorders(event.gc, this.collapsedPane, true, false, false, true);
			});
		} else {
			this.collapsedPane.setLayout(GridLayoutFactory.createFill().setPadding(1, 0, 1, 0).build());
			this.collapsedPane.addPaintListener((event) -> {
				WidgetUtils.paintBorders(event.gc, this.collapsedPane, true, false, true, false);
			});
		}

		CollapsedLabel control = new CollapsedLabel(this.collapsedPane, pane == 0 ? "Stage Input" : "Stage Output",
				this.horizontalSplit ? -90.0F : 0.0F);
		control.setLayoutData(GridDataBuilder.create()
				.setGrab(true, true).setAlignment(SWT.FILL, SWT.FILL).build());
		control.addMouseListener(new ExpandPaneListener(this));
		control.setToolTipText("Click to expand again");
		this.stageSash.setMaximizedControl(this.paneViews[otherIndex(pane)]);
		this.maximizedPane = otherIndex(pane);
		if (pane == 0) {
			this.collapsedPane.moveAbove(this.stageSash);
		}

		this.stageSplitContainer.layout(true, true);
		this.expandState = pane == 0 ? ExpandState.InputCollapsed : ExpandState.OutputCollapsed;
		savedExpandState = this.expandState;
		if (updateLayout) {
			this.updateLayout();
		}

		// The background is applied once the strip is visible.
		WidgetUtils.runWhenVisible(this.collapsedPane, () -> {
			this.collapsedPane.setBackground(ResultPane.defaultBackground());
			control.setBackground(ResultPane.defaultBackground());
		});
	}

	/**
	 * Keeps the checkbox, the builder's stage list and both panes in agreement with one flag.
	 */
	void setEnabledState(final boolean enabled) {
		this.includeButton.setSelection(enabled);
		this.builder.setStageEnabled(this.stage, enabled);
		this.paneViews[0].setEnabled(enabled);
		this.paneViews[1].setEnabled(enabled);
	}

	/**
	 * The dispose check drops results that arrive after the tab is closed. Any pane type other
	 * than Input goes to the output pane.
	 */
	@Override
	public void showResults(final Connection connection, final MongoCursor results,
							final Duration executionDuration, final StageData inputStageData, final StageData outputStageData,
							final PaneType resultPane) {
		if (this.isDisposed()) {
			return;
		}

		ResultPane pane;
		if (resultPane == PaneType.Input) {
			pane = this.paneViews[0];
		} else {
			pane = this.paneViews[1];
		}

		pane.showResults(connection, results, executionDuration, inputStageData, outputStageData);
	}

	@Override
	public void showPending(final Connection connection, final PaneType resultPane, final Runnable callback) {
		if (this.isDisposed()) {
			return;
		}

		if (resultPane == PaneType.Input) {
			this.paneViews[0].showPending(connection, callback);
		} else {
			this.paneViews[1].showPending(connection, callback);
		}

	}

	@Override
	public void clearPane(final Connection connection, final PaneType resultPane) {
		if (this.isDisposed()) {
			return;
		}

		if (resultPane == PaneType.Input) {
			this.paneViews[0].clear(connection);
		} else {
			this.paneViews[1].clear(connection);
		}

	}

	/**
	 * Re-runs whichever pane maximizedPane names, which is the output pane unless the input pane
	 * was last left visible.
	 */
	void refresh() {
		this.runStage(this.maximizedPane == 0 ? PaneType.Input : PaneType.Output);
	}

	/**
	 * Does nothing while the requested pane still shows the execution placeholder; otherwise asks
	 * the builder for this stage's input or output.
	 */
	void runStage(final PaneType paneInitiator) {
		if (paneInitiator == PaneType.Input) {
			if (this.paneViews[0].getState() == StageResultState.ExecutionPlaceholder) {
				return;
			}

			this.builder.showInput(this.stage.getIndex());
		} else {
			if (this.paneViews[1].getState() == StageResultState.ExecutionPlaceholder) {
				return;
			}

			this.builder.showOutput(this.stage.getIndex());
		}

	}

	/**
	 * Both checks look only at the pane named by maximizedPane.
	 */
	boolean hasResultsPane() {
		return this.paneViews[this.maximizedPane].getState() != StageResultState.ExecutionPlaceholder;
	}

	boolean hasResults() {
		return this.paneViews[this.maximizedPane].getState() == StageResultState.Results;
	}

	DocsView getActivePaneDocs() {
		return this.paneViews[this.maximizedPane].getActivePaneDocs();
	}

	/**
	 * The toggle's icon and tooltip offer the opposite orientation. The static orientation is
	 * updated for later tabs. A collapsed pane is collapsed again because the strip's shape and
	 * column count depend on horizontalSplit.
	 */
	final void applyOrientation(final boolean horizontalOrientation) {
		if (horizontalOrientation) {
			this.stageSash.setOrientation(SWT.HORIZONTAL);
			this.paneViews[0].setPaneStyle(SWT.LEFT);
			this.paneViews[1].setPaneStyle(SWT.RIGHT);
			this.splitToggleItem.setImage(IconLoader.load(IconName.SplitVertically));
			this.splitToggleItem.setToolTipText("Show stage input and output vertically");
			orientation = SWT.HORIZONTAL;
			this.horizontalSplit = true;
		} else {
			this.stageSash.setOrientation(SWT.VERTICAL);
			this.paneViews[0].setPaneStyle(SWT.TOP);
			this.paneViews[1].setPaneStyle(SWT.BOTTOM);
			this.splitToggleItem.setImage(IconLoader.load(IconName.SplitHorizontally));
			this.splitToggleItem.setToolTipText("Show stage input and output horizontally");
			orientation = SWT.VERTICAL;
			this.horizontalSplit = false;
		}

		this.stageSash.layout(true, true);
		if (this.expandState == ExpandState.InputCollapsed) {
			this.collapsePane(INPUT_PANE, false);
		} else if (this.expandState == ExpandState.OutputCollapsed) {
			this.collapsePane(OUTPUT_PANE, false);
		}

	}

	/**
	 * Focuses the editor and moves the caret to the given line and offset, unless the editor is
	 * disposed.
	 */
	void setCaretPosition(final int line, final int offset) {
		if (!WidgetUtils.isDisposed(this.textEditor)) {
			this.textEditor.setFocus();
			WidgetUtils.moveCaret(line, offset, this.textEditor.getSourceViewer().getTextWidget());
		}

	}

	/**
	 * Binds menu ids to builder actions for the editor's context menu. The "in editor" ids run the
	 * same showInput and showOutput calls as the plain ones.
	 */
	private ContextMenuBuilder createActionHandler() {
		ContextMenuBuilder actionHandler = new ContextMenuBuilder();
		actionHandler.addItem(MenuItemIds.AGGREGATION_RUN_PIPELINE).setAction(() -> {
			this.builder.runPipeline();
		});
		actionHandler.addItem(MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE).setAction(() -> {
			this.builder.showInput(this.stage.getIndex());
		});
		actionHandler.addItem(MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).setAction(() -> {
			this.builder.showOutput(this.stage.getIndex());
		});
		actionHandler.addItem(MenuItemIds.AGGREGATION_ADD_NEW_STAGE).setAction(() -> {
			this.builder.addStage(true);
		});

		actionHandler.addItem(MenuItemIds.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR).setAction(() -> {
			this.builder.showOutput(this.stage.getIndex());
		});
		actionHandler.addItem(MenuItemIds.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR).setAction(() -> {
			this.builder.showInput(this.stage.getIndex());
		});


		return actionHandler;
	}

	/**
	 * Any type other than Input sets the output pane.
	 */
	@Override
	public void setPaneEnabled(final PaneType point, final boolean canInteract) {
		if (point == PaneType.Input) {
			this.paneViews[0].setCanInteract(canInteract);
		} else {
			this.paneViews[1].setCanInteract(canInteract);
		}

	}

	void focusEditor() {
		this.textEditor.getSourceViewer().getTextWidget().setFocus();
	}

	/**
	 * Focus is deferred until the combo is visible.
	 */
	public void focusOperator() {
		WidgetUtils.runWhenVisible(this.operatorCombo, () -> {
			this.operatorCombo.setFocus();
		});
	}

	/**
	 * Relies on initAutoSuggestHint having created hintUpdater, which then makes the toggle button
	 * match the new flag.
	 */
	public void setHintsEnabled(final boolean enabled) {
		this.editorHandler.setEnabled(enabled);
		this.hintsEnabled = enabled;
		this.hintUpdater.run();
	}

	/**
	 * The keys must match those read by the restoring constructor. When a sash does not report
	 * exactly two weights, 10 and 10 are stored, which gives an even split on restore.
	 */
	public StateMap saveState() {
		StateMap instance = new StateMap();
		int[] weights = this.editorSplit.getWeights();
		if (weights.length == 2) {
			instance.put("editorWeight", weights[0]);
			instance.put("resultsWeight", weights[1]);
		} else {
			instance.put("editorWeight", 10);
			instance.put("resultsWeight", 10);
		}

		weights = this.stageSash.getWeights();
		if (weights.length == 2) {
			instance.put("inputWeight", weights[0]);
			instance.put("outputWeight", weights[1]);
		} else {
			instance.put("inputWeight", 10);
			instance.put("outputWeight", 10);
		}

		// Stored as an index from ExpandState.getIndex and read back with ExpandState.fromIndex.
		instance.put("expandState", ExpandState.getIndex(this.expandState));
		instance.put("resultsSectionExpandState", this.resultsExpanded);
		instance.put("horizontalResultsSplit", this.horizontalSplit);
		return instance;
	}

}
