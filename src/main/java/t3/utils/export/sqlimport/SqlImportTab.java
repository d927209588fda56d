/*
 * Builds an SWT tab that configures a single import from one SQL table into one target collection,
 * then runs it or saves it as a task. All settings live in one ImportUnit, the first unit of the
 * held ImportJob. Widget listeners write into that unit and call markDirty, which appends "*" to
 * the tab title and refreshes actions. Table schemas are read on a two-thread executor and applied
 * back on the UI thread. Column and option changes rebuild the column mappings and start a fresh
 * masked preview conversion. The state is written to and rebuilt from a TabState map through
 * saveState and the package-private constructor.
 */
package t3.utils.export.sqlimport;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.ApplicableChangeKind;
import t3.eldanex.gui.TargetSelector;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingResult;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRules;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingEditor;
import t3.veltavio.TableReader;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.model.DocumentTable;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.tasks.TaskUtils;
import t3.tasks.ui.ExecutionKind;
import t3.tasks.ui.TaskDialogs;
import t3.tasks.ui.TaskEvents;
import t3.tasks.ui.TaskHost;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskKind;
import app.task.ui.TaskSpec;
import app.task.ui.TaskViewConfigBuilder;
import app.utils.AppEvent;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.Disposable;
import app.utils.FutureUtils;
import app.utils.NamedThread;
import app.utils.Persistable;
import app.utils.TabContent;
import app.utils.ValueCallback;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionClosedListener;
import t3.utils.connman.ConnectionPurpose;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.conversion.preview.query.PreviewQuery;
import t3.utils.pipeline.masking.context.MaskingContext;
import t3.utils.pipeline.masking.task.MaskingCallback;
import t3.utils.pipeline.masking.task.MaskingTask;
import utils.document.ArrayMode;
import app.utils.export.DescriptionSource;
import app.utils.export.DocumentCopyMode;
import app.utils.export.ImportJob;
import t3.utils.export.collectionimport.MaskingToolItem;
import t3.utils.export.preview.OutputPreviewPanel;
import t3.utils.export.controls.SqlConnectionSelector;
import t3.utils.export.controls.SqlTableSelector;
import t3.utils.export.refs.CollectionRef;
import t3.utils.export.selection.dialog.PickMode;
import t3.utils.export.selection.dialog.SelectionDialog;
import t3.utils.export.model.ImportUnit;
import t3.utils.export.model.SourceSpec;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.messages.ConnectionMessages;
import t3.utils.gui.CellEditorActivation;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.AbstractConnectionTab;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.widgets.tabs.LayoutConfig;

/**
 * The target connection is handed to the base tab through bindConnection in setTarget, and the
 * source SQL connection is owned and closed here.
 */
public final class SqlImportTab extends AbstractConnectionTab
		implements TaskHost, ValueCallback, Disposable, ReadyAware, TabContent, CloseConfirmable, Persistable {

	/**
	 * Vertical split whose upper pane holds the scrollable settings and whose lower pane holds the
	 * output preview; buildUi sets the weights to 70/30.
	 */
	protected SashForm splitPane;

	private LayoutConfig tabItemWrapper;
	private TaskSpec taskControl;
	/**
	 * Drives the "*" title suffix and the task control's save availability through setCanSave; the
	 * task result handler clears it after a save.
	 */
	private boolean unsavedChanges;
	/**
	 * While true, markDirty does not set unsavedChanges, so programmatic updates during
	 * construction or connection callbacks do not count as user edits.
	 */
	private boolean loading = false;

	/**
	 * Each loadSchema call increments this counter and keeps its own value, so late callbacks from
	 * older reads can tell that they are stale and drop their result.
	 */
	private final AtomicInteger schemaRequestCounter = new AtomicInteger(0);
	/**
	 * Callback of the most recent preview conversion; startConversion cancels it before starting
	 * the next one, so only the latest preview reports.
	 */
	private MaskingCallback schemaPreviewRunner;

	private ScrolledComposite scrollArea;
	private Composite sourceComposite;

	/**
	 * Open SQL source connection; it is closed when a different connection replaces it, on
	 * resetSource, and on dispose.
	 */
	SqlConnection sourceConnection;
	private SqlConnectionSelector sourceConnectionCombo;
	private SqlTableSelector sourceTableCombo;
	/**
	 * Built from the last schema read that was not stale; it stays null until the first load
	 * completes, and refreshColumns then produces an empty mapping list.
	 */
	private TableSchema tableSchema;
	/**
	 * The only unit of importJob; every widget in the tab reads from and writes to this object.
	 */
	final ImportUnit importUnit;

	final Map pendingColumns = new HashMap<>();

	/**
	 * Two named worker threads for schema reads, shut down when the column table is disposed.
	 */
	private final ListeningExecutorService executor;
	private Table columnTable;

	CheckboxTableViewer columnViewer;

	OutputPreviewPanel outputPreview;
	Connection targetConnection;
	/**
	 * Kept beside importUnit so onSave can reveal the target; clearTargetSelection nulls it and
	 * the collection field when the target connection closes.
	 */
	private String targetDatabase;
	private String targetCollection;

	private TargetSelector targetSelector;
	private DescriptionSource targetSelectionHandler;
	/**
	 * Registered on the current target connection; when that connection closes it clears the
	 * cached database and collection names.
	 */
	private final ConnectionClosedListener connectionListener = wk -> clearTargetSelection();

	Label maskedFieldsLabel;

	/**
	 * Last editor that was opened; startConversion applies its result to the masking rules on
	 * every preview run.
	 */
	private MaskingEditor maskingEditor;
	/**
	 * Collapsed bar placed below the split pane; hidePreview sets its height hint to 0 so it takes
	 * no space.
	 */
	private Composite previewPanel;

	private static final String TAB_NAME = "SqlImportTab";
	private ImportJob importJob;
	private Composite fieldsContainer;

	/**
	 * Used to create a new import tab used for import tasks
	 */
	public static SqlImportTab create(final Composite parent, final ManagedTabItem tabItem, final Connection sqlConn,
			final String sourceDatabase, final String sourceTable) {
		// The tab is constructed first and then initialized, so the caller receives a fully
		// initialized instance.
		final SqlImportTab importTab = SqlImportTab.createNew(parent, tabItem, sqlConn, sourceDatabase, sourceTable);
		importTab.initialize();
		return importTab;
	}

	/**
	 * Used to edit an existing task
	 */
	public static SqlImportTab createForTask(final Composite parent, final ManagedTabItem tabItem,
			final ImportJob importJob, final TaskRecord taskInfo) {
		final SqlImportTab importTab = SqlImportTab.createFromTask(parent, tabItem, importJob, taskInfo);
		importTab.initialize();
		return importTab;
	}

	private static SqlImportTab createNew(final Composite parent, final ManagedTabItem tabItem,
			final Connection sqlConn, final String sourceDatabase, final String sourceTable) {
		// A null connection produces a source spec with a null connection id, and
		// openSourceConnection then returns early without opening anything.
		final var importUnit = new ImportUnit();
		importUnit.setSource(new SourceSpec(sqlConn != null ? sqlConn.getId() : null, sourceDatabase, sourceTable,
				DocumentCopyMode.OVERWRITE_EXISTING));
		// The job always starts with exactly one unit, which the constructor reads back with
		// get(0).
		final var importJob = new ImportJob(Collections.singletonList(importUnit));
		tabItem.setText("SQL Import");
		return new SqlImportTab(parent, tabItem, importJob, null, true);
	}

	private static SqlImportTab createFromTask(final Composite parent, final ManagedTabItem tabItem,
			final ImportJob importJob, final TaskRecord taskInfo) {
		return new SqlImportTab(parent, tabItem, importJob, taskInfo, true);
	}

	/**
	 * sourceUuidInTask is true for new and edited tasks, so the source and target connections are
	 * opened right away; the restore path passes false and opens the source later through
	 * runWhenReady.
	 */
	private SqlImportTab(final Composite parent, final ManagedTabItem tabItem, final ImportJob importJob,
			final TaskRecord taskInfo, boolean sourceUuidInTask) {
		super(parent, SWT.NONE, null);
		// Set before buildUi so widget setup and the initial setters run without marking the tab
		// dirty.
		loading = true;
		this.importJob = importJob;
		// Assumes the job holds at least one unit; the factories and the restore constructor
		// always supply exactly one.
		this.importUnit = (ImportUnit) this.importJob.getUnits().get(0);
				tabItemWrapper = new LayoutConfig(tabItem);
		// Whenever the tab item reports a new context, the task control is re-pointed to that
		// context's shell, so its dialogs open over the right window.
		tabItem.addItemCallback((item, context) -> this.taskControl.setShell(context.getControl().getShell()));
		this.executor = MoreExecutors
				.listeningDecorator(Executors.newFixedThreadPool(2, NamedThread.factory("SqlToMongoDocumentConverter")));
		// buildUi has to run before openSourceConnection, because setSourceConnection writes to
		// sourceConnectionCombo and sourceComposite, which buildUi creates.
		this.buildUi(taskInfo);
		if (sourceUuidInTask) {
			openSourceConnection(false);
		}

		final UUID targetConnId = this.importUnit.getTargetConnectionId();
		if (sourceUuidInTask && targetConnId != null) {
			// The callback sets loading itself because it can run after the constructor has
			// already reset loading to false.
			this.connectAndRun(targetConnId, (Consumer<Connection>) conn -> {
				loading = true;
				setTarget(conn, this.importUnit.getTargetDatabase(), this.importUnit.getTargetCollection());
				loading = false;
			}, "target");
		}

		// Shows the count of masked fields stored in the unit, then subscribes to masking changes
		// so onValue keeps the label and preview current.
		updateMaskingLabel(this.importUnit.getTargetSettings().getMaskingUnit().getSettings());
		this.bindMaskingUnit(this.importUnit.getTargetSettings().getMaskingUnit());

		// Cleared last so that anything the constructor set does not leave the tab marked as
		// modified.
		this.unsavedChanges = false;
		this.loading = false;
	}

	/**
	 * Rebuilds a tab from saved state: the unit comes from the "importUnit" map, the task comes
	 * from the "taskId" and "taskName" lookup, and the widgets come from the "parent" and
	 * "tabItem" bundle entries.
	 */
	SqlImportTab(final TabState state, final ParamBundle bundle) {
		this((Composite) bundle.get("parent"), (ManagedTabItem) bundle.get("tabItem"),
				new ImportJob(Collections.singletonList(ImportUnit.fromMap((Map) state.get("importUnit")))),
				TaskRepository.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName")),
				false);

		// Keeps the saved job id when there is one; otherwise the restored job gets a new random
		// id.
		if (state.get("importJobId") != null) {
			this.importJob.setId((UUID) state.get("importJobId"));
		} else {
			this.importJob.setId(UUID.randomUUID());
		}

		// withConnection resolves the target from the "connectionId" key written by saveState, and
		// loading is toggled so this setTarget does not count as an edit.
		this.withConnection(state, (Consumer<Connection>) (targetConnection) -> {
			this.loading = true;
			this.setTarget(targetConnection, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
			this.loading = false;
		}, "target");

		// Restored after the target callback so that the saved dirty flag, not setTarget, decides
		// whether the tab shows as modified.
		this.restoreUnsavedFlag(state);
		this.restoreMaskingUnit();

		// Passing true suppresses the missing-connection dialog during restore; the tab then stays
		// without a source.
		runWhenReady(() -> {
			this.openSourceConnection(true);
		});
	}

	@Override
	public boolean isSearchable() {
		return false;
	}

	@Override
	public boolean isRefreshable() {
		return false;
	}

	/**
	 * Looks up the saved source connection id and opens it asynchronously. The success path runs
	 * on the UI thread with loading set, selects the connection, and reloads the schema without
	 * resetting masking levels. Failures show an error dialog.
	 */
	private void openSourceConnection(boolean fromSave) {
		final var app = AppWindow.getInstance();

		final var sourceConnId = this.importUnit.getSourceConnectionId();
		if (sourceConnId == null) {
			return;
		}

		// A configuration deleted since the tab was saved lands here; the error is shown only when
		// the call does not come from the restore path.
		if (ConnectionConfig.find(sourceConnId) == null) {
			if (!fromSave) {
				MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.missingTitleForKey("SQL import"),
						ConnectionMessages.missingMessageForKey("SQL import"));
			}
			return;
		}

		app.openSqlConnection(sourceConnId, sqlConn -> WidgetUtils.runAsync(this, () -> {
			this.loading = true;
			setSourceConnection(sqlConn);
			if (this.importUnit.getSourceTable() != null) {
				loadSchema(false);
			}
			this.loading = false;
		}), e -> WidgetUtils.runAsync(this, () -> {
			MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.errorTitleForKey("SQL import"),
					ConnectionMessages.errorMessageForKey("SQL import"));
		}));
	}

	/**
	 * Replaces the job's units with the result of importUnit.copy() before wrapping
	 * importJob.copy() in a TaskRecord. When test is true the job is reset first. The task builder
	 * supplies test as its Boolean argument; previewOutput passes false.
	 */
	private TaskRecord buildTask(final String name, final boolean test) {
		// attach a fresh snapshot copy of the import unit
		importJob.setUnits(Collections.singletonList(this.importUnit.copy()));
		if (test) {
			importJob.reset();
		}
		return new TaskRecord(name, importJob.copy());
	}

	@Override
	public void onChanged() {
		markDirty();
	}

	/**
	 * Does nothing on a disposed tab. Only the first edit outside loading sets the flag and
	 * touches the title. refreshActions runs on every call, even while loading.
	 */
	final void markDirty() {
		if (isDisposed()) {
			return;
		}

		if (!unsavedChanges && !loading) {
			unsavedChanges = true;
			ManagedTabItem item = tabItemWrapper.getTab();
			final String title = item.getText();
			// Prevents a double suffix when the title already carries "*", for example "Import*"
			// stays "Import*".
			if (!title.endsWith("*")) {
				item.setText(title + "*");
			}
		}
		refreshActions();
	}

	// GUI HANDLING FROM HERE ON
	private void buildUi(final TaskRecord taskInfo) {
		// set the root
		this.setLayout(GridLayoutBuilder.compact().build());
		this.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		// A new tab has no task, so the id, name and parent id all stay null and the builder
		// starts without a saved task.
		final UUID cfgUuid = taskInfo != null ? taskInfo.getId() : null;
		final String cfgName = taskInfo != null ? taskInfo.getName() : null;
		final UUID taskId = taskInfo != null ? taskInfo.getParentId() : null;
		// The items factory lists the descriptions of the unit's issues against the current
		// target. buildTask maps a name and test flag to a task. The result handler renames the
		// tab and clears the dirty flag. The confirmer routes through confirmClose.
		taskControl = new TaskBuilder().setTaskId(cfgUuid).setTitle(cfgName).setParentId(taskId)
				.setKind(TaskKind.SQL_IMPORT)
				.setItemsFactory(() -> importUnit.getIssues(targetConnection).stream()
						.map((c) -> c.description).collect(Collectors.toList()))
				.setShell(this.getShell()).setResultMapper((java.util.function.BiFunction<String, Boolean, TaskRecord>) this::buildTask)
				.setResultHandler((java.util.function.Consumer<TaskRecord>) task -> {
					// The tab item may already be disposed when a save finishes, for example if
					// the tab was closed meanwhile.
					final var tabItem = tabItemWrapper.getTab();
					if (!tabItem.isDisposed()) {
						tabItem.setText(task.getName());
					}
					unsavedChanges = false;
					refreshActions();
				}).setOnStart(() -> {
					// needs the job execution permission to start a job. Stop immediately otherwise.
					if (!TaskDialogs.confirmExecute(getShell(), 1, ExecutionKind.JOB_EXECUTION)) {
						return;
					}
					if (!BundleInfo.checkFeature(getShell(), AppFeature.SQL_IMPORT)) {
						return;
					}
					// A target that is set but disconnected is reconnected first and the run
					// continues in the callback; with no target at all, or a live one, the run
					// starts right away.
					if (targetConnection != null && !targetConnection.isConnected()) {
						this.connectAndRun(importUnit.getTargetConnectionId(), (Consumer<Connection>) conn -> {
							loading = true;
							setTarget(conn, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
							loading = false;
							previewOutput(taskControl.getTaskName());
						}, "target");
					} else {
						previewOutput(taskControl.getTaskName());
					}
				})
				.setCanSave(() -> unsavedChanges).setConfirmer((java.util.function.Function<Boolean, Boolean>) this::confirmClose).setLayoutConfig(tabItemWrapper)
				.build();

		// Header row that holds the task view built from taskControl, above a separator and the
		// split pane.
		final Composite rs = new Composite(this, SWT.NONE);
		rs.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		rs.setLayout(GridLayoutBuilder.standard().spacing(8, 5).build());
		new TaskViewConfigBuilder().build(rs, SWT.NONE, taskControl);

		WidgetUtils.addSeparator(this);

		splitPane = new SashForm(this, SWT.VERTICAL);
		splitPane.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		// scrollable area holding the import settings
		scrollArea = new ScrolledComposite(splitPane, SWT.VERTICAL);
		// The scroll area gets at least 600 pixels of height hint; its content expands in both
		// directions and scrolls vertically.
		scrollArea.setLayout(GridLayoutBuilder.plain().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 0).build());
		scrollArea.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.TOP)
				.setMinimum(splitPane.getSashWidth(), 600).build());
		scrollArea.setExpandHorizontal(true);
		scrollArea.setExpandVertical(true);

		final Composite left = new Composite(scrollArea, SWT.NONE);
		left.setLayout(GridLayoutBuilder.standard().spacing(8, 8).numColumns(2).build());
		left.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		// Its measured height sets the scroll area's minimum height in updateScrollMinSize.
		fieldsContainer = new Composite(left, SWT.NONE);
		fieldsContainer.setLayout(GridLayoutBuilder.compact().margins(0, 8).build());
		fieldsContainer.setLayoutData(
				GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.TOP).build());

		// The scroll area must know its content before the resize listener computes minimum sizes.
		scrollArea.setContent(left);
		// allows the scrolled content to change its minimum size when the area is resized
		scrollArea.addListener(SWT.Resize, x -> this.updateScrollMinSize());

		// composite to hold the connection and the output target - for layout purposes
		final Composite targetConnComp = new Composite(fieldsContainer, SWT.NONE);
		targetConnComp.setLayout(GridLayoutBuilder.standard().spacing(8, 8).numColumns(2).build());
		targetConnComp.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		// The source section and target section share a two-column grid, so they sit side by side.
		buildSourceSection(targetConnComp);
		buildTargetSection(targetConnComp);
		WidgetUtils.addSeparator(fieldsContainer);
		buildOptionsSection(fieldsContainer);
		WidgetUtils.addSeparator(fieldsContainer);

		buildColumnTable(fieldsContainer);
		WidgetUtils.addSeparator(fieldsContainer);
		buildMaskingSection(fieldsContainer);

		// The preview area becomes the split pane's lower pane, while the collapsed bar is added
		// to this tab below the split pane.
		buildPreviewArea(splitPane);
		buildPreviewPanel(this);

		// Deferred to the UI queue so fieldsContainer has its laid-out size when the minimum is
		// measured.
		WidgetUtils.runAsync(this, this::updateScrollMinSize);

		// The tab starts with both panes visible and the collapsed bar at zero height.
		hidePreview();

		// Shows saved column mappings right away, before any schema read has completed.
		if (importUnit.getColumnMappings() != null) {
			columnViewer.setInput(TableSchema.fromMappings(importUnit.getColumnMappings()));
		}

		// load the table schema if a source connection and a table are already set
		if (sourceConnection != null && !(Strings.isNullOrEmpty(importUnit.getSourceSchema())
				&& Strings.isNullOrEmpty(importUnit.getSourceDatabase()))
				&& !Strings.isNullOrEmpty(importUnit.getSourceTable())) {
			loadSchema(false);
		}
		// Gives the settings 70% of the height and the preview 30%.
		splitPane.setWeights(new int[] { 70, 30 });
	}

	/**
	 * Uses the client width so content never scrolls horizontally, and the container height plus
	 * 20 pixels so the last section is not clipped.
	 */
	public void updateScrollMinSize() {
		final int clientAreaWidth = scrollArea.getClientArea().width;
		scrollArea.setMinSize(clientAreaWidth, fieldsContainer.getSize().y + 20);
	}

	/**
	 * Maximizes the settings pane, which hides the preview pane, and reveals the collapsed bar
	 * below it. The cast relies on buildPreviewPanel having set GridData on previewPanel.
	 */
	protected void showPreview() {
		splitPane.setMaximizedControl(scrollArea);
		((GridData) previewPanel.getLayoutData()).heightHint = SWT.DEFAULT;
		previewPanel.setVisible(true);
		layout(true, true);
	}

	/**
	 * Restores both split panes and collapses the bar to zero height. Making the bar invisible
	 * alone would still reserve its space in the grid.
	 */
	protected void hidePreview() {
		splitPane.setMaximizedControl(null);
		((GridData) previewPanel.getLayoutData()).heightHint = 0;
		previewPanel.setVisible(false);
		layout(true, true);
	}

	/**
	 * Builds the collapsed bar: a bordered title row with a label and a CollapseUp button. The
	 * panel, title, label and button each get a listener object that receives this tab.
	 */
	private void buildPreviewPanel(final Composite parent) {
		previewPanel = new Composite(parent, SWT.NONE);
		previewPanel.setLayout(GridLayoutBuilder.compact().extendedMargins(8, 8, 0, 8).build());
		previewPanel.setLayoutData(
				GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		previewPanel.addMouseListener(new CollapsedBarMouseListener(this));

		final Composite titlePanel = new Composite(previewPanel, SWT.BORDER);
		titlePanel.setLayout(GridLayoutBuilder.compact().numColumns(2).build());
		titlePanel.setLayoutData(
				GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		titlePanel.addMouseListener(new QueryType(this));

		final Label l = new Label(titlePanel, SWT.NONE);
		l.setText("Output preview");
		l.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.CENTER).setGrab(true, false).build());
		l.addMouseListener(new CollapsedBarLabelMouseListener(this));

		final ToolBar bar = (ToolBar) WidgetFactory.ICON_TOOLBAR.create(titlePanel);
		final ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(IconLoader.get(IconName.CollapseUp));
		item.addSelectionListener(new CollapsedBarButtonListener(this));

	}

	/**
	 * Builds a task from the current unit with test set to false, checks its sources, and hands
	 * the job to the application window to run; onStart calls it after the permission and feature
	 * checks pass.
	 */
	private void previewOutput(final String name) {
		final var previewTask = this.buildTask(name, false).getImportJob();
		TaskUtils.checkSources(this.getShell(), previewTask.getUnits());
		AppWindow.getInstance().runJob(previewTask, false);
	}

	/**
	 * Masking row: a bold heading, a label with the masked-field count, and a button that opens
	 * the field masking editor.
	 */
	private void buildMaskingSection(final Composite parent) {
		final Composite holder = new Composite(parent, SWT.NONE);
		holder.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		holder.setLayout(GridLayoutBuilder.standard().spacing(8, 8).build());

		final Label l = new Label(holder, SWT.NONE);
		l.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		l.setText("Data masking");
		l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		final Composite placeHolder = new Composite(holder, SWT.NONE);
		placeHolder.setLayout(GridLayoutBuilder.plain().build());
		placeHolder.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());

		maskedFieldsLabel = new Label(placeHolder, SWT.NONE);
		maskedFieldsLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		// Initial text; updateMaskingLabel replaces it with a count only when masking is
		// available.
		maskedFieldsLabel.setText("There are currently no masked fields");

		final ToolBar toolBar = (ToolBar) WidgetFactory.BUTTON_TOOLBAR.create(placeHolder);
		toolBar.setLayout(GridLayoutBuilder.standard().spacing(0, 0).margins(10, 5).build());
		toolBar.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		final ToolItem configureBtn = new MaskingToolItem(this, toolBar, SWT.PUSH, holder);
		configureBtn.setImage(IconLoader.get(IconName.DataMasking));
		configureBtn.setText("Open field masking editor");
		configureBtn.addSelectionListener(new OpenMaskingEditorListener(this));
		configureBtn.setEnabled(true);
	}

	/**
	 * A missing masking unit is logged and the editor is not opened. When the unit has no settings
	 * yet, a preview conversion is started before the editor opens. The editor is kept so later
	 * conversions can apply its result.
	 */
	final void openMaskingEditor() {
		final var unit = importUnit.getTargetSettings().getMaskingUnit();
		if (unit == null) {
			Logger.warn("data masking unit is null");
			return;
		}

		if (unit.getSettings() == null) {
			startConversion();
		}

		this.maskingEditor = new MaskingEditor(this.getShell(), unit);
		this.maskingEditor.open();
	}

	private void updateMaskingLabel(final MaskingSettings maskingUnit) {
		if (TaskUtils.isMaskingAvailable()) {
			// Null settings count as zero masked fields; when masking is unavailable the label
			// keeps its current text.
			final int maskedFieldCount = maskingUnit == null ? 0 : maskingUnit.getMaskedCount();
			TaskUtils.setCount(maskedFieldsLabel, maskedFieldCount);
		}
	}

	/**
	 * Turns the included columns of the current schema into mappings, or into an empty list before
	 * any schema exists, and stores them in the unit. The preview restarts only when a source
	 * connection is open.
	 */
	final void refreshColumns() {
		final List<ColumnMapping> schema;
		if (this.tableSchema == null) {
			schema = Collections.emptyList();
		} else {
			schema = this.tableSchema.getColumns().stream().filter(ColumnNode::isIncluded)
					.map(ColumnNode::toMapping)
					.collect(Collectors.toList());
		}

		this.importUnit.setColumnMappings(schema);

		if (this.sourceConnection != null) {
			startConversion();
		}
	}

	/**
	 * Cancels the running preview, then builds a preview query over the unit's current source,
	 * mappings and options. Masking rules are built from the masked fields and the editor's
	 * result, and the task runs on the common fork-join pool with a callback that reports through
	 * PreviewResultListener.
	 */
	private void startConversion() {
		if (this.schemaPreviewRunner != null) {
			this.schemaPreviewRunner.cancel();
		}

		final PreviewQuery xp = new PreviewQuery(
				this.sourceConnection,
				this.importUnit.getSourceSchema(),
				this.importUnit.getSourceDatabase(),
				this.importUnit.getSourceTable(),
				this.importUnit.getColumnMappings(),
				this.importUnit.getOptions(),
				10);

		final MaskingContext qV = new MaskingContext();
		final MaskingItem unit = this.importUnit.getTargetSettings().getMaskingUnit();
		// Settings may be null for a new unit; the masked-field list then stays empty.
		final MaskingSettings masking = unit.getSettings();
		List maskedFields = new ArrayList<>();
		// Masked fields are applied only when masking is available and settings exist; otherwise
		// the preview runs without any masked field.
		if (TaskUtils.isMaskingAvailable() && masking != null) {
			maskedFields = masking.getFields();
		}

		final MaskingRules splitter = MaskingRules.create(qV, maskedFields, new MaskingListener());
		// Without an opened editor the rules get applyEmpty, the same as an editor with no result.
		if (this.maskingEditor != null) {
			// it doesn't matter if the editor had a change or not we only want to transfer
			// the privacy level setting to the splitter.
			this.maskingEditor.getResult()
					.ifPresentOrElse(splitter::apply, splitter::applyEmpty);
		} else {
			splitter.applyEmpty();
		}

		final MaskingResult pipeline = splitter.build();
		final var previewQuery = new MaskingTask(xp, pipeline);
		this.schemaPreviewRunner = new MaskingCallback(new PreviewResultListener(this, qV));

		previewQuery.setCallback(this.schemaPreviewRunner);
		CompletableFuture.runAsync(previewQuery);
	}

	/**
	 * Source section: heading, connection selector and table selector. Their selections reach this
	 * tab through SourceConnectionListener and SourceTableListener.
	 */
	private void buildSourceSection(final Composite parent) {
		sourceComposite = new Composite(parent, SWT.NONE);
		sourceComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		sourceComposite.setLayout(GridLayoutBuilder.standard().numColumns(2).build());

		// label for the source connection section
		final Label targetLabel = new Label(sourceComposite, SWT.NONE);
		targetLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		targetLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setSpan(2, 1).build());
		targetLabel.setText("SQL Source");

		final var sqlConnLabel = new Label(sourceComposite, SWT.NONE);
		sqlConnLabel.setText("Source SQL connection:");
		sqlConnLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.CENTER).build());

		sourceConnectionCombo = new SqlConnectionSelector(sourceComposite, new SourceConnectionListener(this));
		sourceConnectionCombo.setLayoutData(
				GridDataBuilder.createFill().setGrab(true, true).setAlignment(SWT.BEGINNING, SWT.CENTER).build());

		// Shows the current connection if one is already set; otherwise the selector starts empty.
		if (sourceConnection != null) {
			sourceConnectionCombo.select(sourceConnection.getSettings());
		} else {
			sourceConnectionCombo.clearSelection();
		}

		// drop down combo for the source table selection
		Label sourceTableLabel = new Label(sourceComposite, SWT.NONE);
		sourceTableLabel.setText("Source Table:");
		sourceTableLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.CENTER).build());

		sourceTableCombo = new SqlTableSelector(sourceComposite,
				new SourceTableListener(this));
	}

	/**
	 * Stores the new location and then reloads the schema with masking levels reset. Mappings are
	 * dropped only when the table name itself changes: moving from table t in schema a to table t
	 * in schema b keeps the saved mappings, which loadSchema then merges.
	 */
	final void setSourceTable(final String sourceSchema, final String sourceDatabase, final String sourceTable) {
		final var oldSourceTable = this.importUnit.getSourceTable();

		this.importUnit.setSourceSchema(sourceSchema);
		this.importUnit.setSourceDatabase(sourceDatabase);
		this.importUnit.setSourceTable(sourceTable);

		// we clear the column schema when the table changes to avoid left over field
		// selections etc.
		if (!Objects.equals(oldSourceTable, sourceTable)) {
			this.importUnit.setColumnMappings(null);
		}

		reloadSchema();
	}

	/**
	 * Clears the source location, mappings, table selector, column view and output preview, but
	 * leaves the source connection and its id in place.
	 */
	final void clearSource() {
		this.importUnit.setSourceSchema(null);
		this.importUnit.setSourceDatabase(null);
		this.importUnit.setSourceTable(null);

		this.importUnit.setColumnMappings(null);

		this.sourceTableCombo.clear();

		// clean out old data:
		// + schema
		this.columnViewer.setInput(null);
		// + output preview
		outputPreview.clear();

		markDirty();
		refreshActions();
	}

	/**
	 * A reload after a table change always resets masking levels, unlike the initial load.
	 */
	private void reloadSchema() {
		loadSchema(true);
	}

	/**
	 * Preconditions: a schema or a database name is set, and a table name is set. The schema is
	 * read on the executor. On success the UI thread rebuilds the table schema, refreshes the
	 * mappings and preview, and optionally resets masking levels.
	 */
	private void loadSchema(final boolean resetMaskingLevels) {
		assert !(Strings.isNullOrEmpty(importUnit.getSourceSchema())
				&& Strings.isNullOrEmpty(importUnit.getSourceDatabase()));
		assert !Strings.isNullOrEmpty(importUnit.getSourceTable());

		// The tab may have been disposed before a connection callback arrives.
		if (sourceTableCombo.isDisposed()) {
			return;
		}

		// update source table label too
		sourceTableCombo.select(importUnit.getSourceSchema(), importUnit.getSourceDatabase(),
				importUnit.getSourceTable());

		// Clears the column view so old columns are not shown while the new read runs.
		columnViewer.setInput(null);

		// For example, a load that takes id 3 is followed by a table switch that takes id 4. When
		// the first read finishes, the counter reads 4, not 3, so its result is dropped.
		final int requestId = schemaRequestCounter.incrementAndGet();
		final ListenableFuture<DocumentTable> tableFut = executor
				.submit(() -> TableReader.read(this.sourceConnection, importUnit.getSourceSchema(),
						importUnit.getSourceDatabase(), importUnit.getSourceTable())
						.await());
		FutureUtils.addCallbacks(tableFut, schema -> {
			// Ignore if a newer reload was triggered while schema parsing was running.
			if (schemaRequestCounter.get() != requestId) {
				return;
			}
			// Hops to the UI thread through the column table, since the callback runs on a worker
			// thread.
			WidgetUtils.runAsync(getColumnTable(), () -> {
				// Null mappings mean a new or changed table, so the schema is built from the read
				// columns alone; otherwise the saved mappings are merged in.
				if (importUnit.getColumnMappings() == null) {
					this.tableSchema = TableSchema.of(schema);
				} else {
					this.tableSchema = TableSchema.of(schema, importUnit.getColumnMappings());
				}

				columnViewer.setInput(tableSchema);
				this.refreshColumns();
				if (resetMaskingLevels) {
					this.importUnit.getTargetSettings().getMaskingUnit().reset();
				}
				refreshActions();
			});
		}, e -> {
			// Ignore stale failures after source/table switched.
			if (schemaRequestCounter.get() != requestId) {
				return;
			}
			// Cancellation and interruption are expected when reads are superseded or the executor
			// shuts down, so no error is shown.
			if (e instanceof CancellationException || e instanceof InterruptedException) {
				return;
			}
			WidgetUtils.runAsync(getColumnTable(), () -> {
				columnViewer.setInput(null);
				MessageBoxes.showException(getShell(), "SQL Table Schema", "Error reading schema", e);
			});
		});
	}

	/**
	 * Asks the connection service to choose an SQL connection for import; a null choice leaves the
	 * source unchanged.
	 */
	final void loadSourceFromTab() {
		final var sqlConn = AppWindow.getInstance().getConnectionService()
				.chooseSqlConnection(ConnectionPurpose.SQL_IMPORT);
		if (sqlConn != null) {
			setSourceConnection(sqlConn);
		}
	}

	/**
	 * Closes the connection before clearing its id and location, so no open connection is left
	 * without an owner in the tab.
	 */
	final void resetSource() {
		closeSourceConnection();
		sourceConnectionCombo.clearSelection();
		importUnit.setSourceConnectionId(null);
		clearSource();
	}

	/**
	 * Errors while closing are only logged, and the field is nulled either way so a failed close
	 * is not retried.
	 */
	private void closeSourceConnection() {
		if (sourceConnection != null) {
			try {
				sourceConnection.close();
			} catch (final Exception e) {
				Logger.warn(e);
			}
			sourceConnection = null;
		}
	}

	/**
	 * Expects a non-null connection. The previous one is closed only when a different object
	 * replaces it, so passing the current connection again keeps it open.
	 */
	private void setSourceConnection(final SqlConnection connection) {
		if (sourceConnection != connection) {
			closeSourceConnection();
		}
		sourceConnection = connection;
		importUnit.setSourceConnectionId(connection.getSettings().getId());
		sourceConnectionCombo.select(connection.getSettings());
		// force a re-layout so the combos' preferred sizes are recalculated
		sourceComposite.layout(true, true);
		markDirty();
	}

	/**
	 * Target section built around TargetSelector with three callbacks: a description supplier, a
	 * select action that opens a dialog, and a handler for dropped tree nodes.
	 */
	private void buildTargetSection(final Composite parent) {

		Composite targetComposite = new Composite(parent, SWT.NONE);
		targetComposite.setLayout(GridLayoutBuilder.standard().build());
		targetComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		final Label targetLabel = new Label(targetComposite, SWT.NONE);
		targetLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		targetLabel.setText("Target Collection");
		targetLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		targetSelectionHandler = new ImportTargetHandler(this);
		// Offers "change" when a target connection is set and still registered; otherwise offers
		// "select".
		targetSelector = new TargetSelector(targetComposite,
				targetConnection != null && ConnectionRegistry.getInstance().find(targetConnection.getId()) != null
						? ApplicableChangeKind.CHANGE_TARGET
						: ApplicableChangeKind.SELECT_TARGET,
				() -> {
					// Produces a path such as "name > database > collection" from the connection's
					// display name and the unit's target names, or a placeholder when any part is
					// missing.
					String targetCollection = importUnit.getTargetCollection();
					String targetDatabase = importUnit.getTargetDatabase();
					if (targetConnection == null || targetDatabase == null || targetCollection == null) {
						return new StyledString("No target collection selected");
					}

					final var path = new StyledString(targetConnection.getSettings().getDisplayName());
					path.append(" > ");
					path.append(Connection.styleDatabaseName(targetConnection, targetDatabase));
					path.append(" > ");
					path.append(Connection.styleCollectionName(targetConnection, targetDatabase, targetCollection));
					return path;
				}, () -> {
					// The dialog opens preselected with the current target; a cancelled dialog
					// leaves the target unchanged.
					UUID targetConnId = targetConnection == null ? null : targetConnection.getId();
					SelectionDialog dialog = new SelectionDialog(getShell(), null,
							new CollectionRef(targetConnId,
									importUnit.getTargetDatabase(),
									importUnit.getTargetCollection()),
							PickMode.TARGET);
					dialog.setTitle("Import target");

					if (dialog.open() != Dialog.OK) {
						return;
					}

					CollectionRef cfg = dialog.getSelection();
					setTarget(AppWindow.getInstance().getConnectionService().getConnection(cfg.getConnectionId(), true),
							cfg.getDatabase(),
							cfg.getCollection());
					targetSelector.setChangeKind(ApplicableChangeKind.CHANGE_TARGET);
				}, list -> {
					// Exactly one dropped node is accepted; any other count is ignored without a
					// message.
					if (list.size() != 1) {
						return;
					}

					final TreeNode node = (TreeNode) list.get(0);
					if (node instanceof CollectionNode) {
						final CollectionNode collectionNode = (CollectionNode) node;
						setTarget(collectionNode.getConnection(), collectionNode.getDatabaseName(), node.getName());
					} else {
						MessageBoxes.showError(getShell(), "Invalid Import Target",
								"Selected target must be a collection node");
					}
				});

		// trigger a ui update to refresh the button's state
		WidgetUtils.runAsync(targetSelector, () -> targetSelector.setDescriptionSource(this.targetSelectionHandler));
	}

	/**
	 * Options grid. Each combo writes into the unit and marks the tab dirty. Null, error and array
	 * handling also call refreshColumns, because they change converted output and the preview must
	 * restart; insertion mode does not.
	 */
	private void buildOptionsSection(final Composite parent) {
		final Composite holder = new Composite(parent, SWT.NONE);
		holder.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		holder.setLayout(GridLayoutBuilder.standard().numColumns(3).spacing(8, 8).equalWidth(false).build());

		final Label title = new Label(holder, SWT.NONE);
		title.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.FILL).setSpan(3, 1)
				.setGrab(true, false).build());
		title.setText("SQL Options");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		final Composite copyMode = new Composite(holder, SWT.NONE);
		copyMode.setLayout(GridLayoutBuilder.plain().numColumns(3).spacing(0, 0).build());

		Label l = new Label(copyMode, SWT.NONE);
		l.setText("Insertion mode:");
		final ChoiceCombo<DocumentCopyMode> choiceCombo = ChoiceCombo.forEnum(copyMode, DocumentCopyMode.class,
				importUnit.getInsertionMode(),
				DocumentCopyMode::toLongDescription);
		choiceCombo.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		choiceCombo.onSelectionChanged(kind -> {
			// The initial value comes from importUnit.getInsertionMode(), while a change is
			// written through the target settings' copy mode.
			importUnit.getTargetSettings().setCopyMode(kind);
			markDirty();
		});
		// An empty help icon, kept hidden, holds the third grid cell so this row lines up with the
		// rows that have visible help.
		WidgetUtils.addHelpIcon(copyMode, "").setVisible(false);

		l = new Label(copyMode, SWT.NONE);
		l.setText("SQL null values:");
		final ChoiceCombo<NullHandling> nullHandling = ChoiceCombo.forEnum(copyMode, NullHandling.class,
				importUnit.getOptions().getNullHandling(),
				NullHandling::getUserFriendlyDescription);
		nullHandling.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		nullHandling.onSelectionChanged(value -> {
			importUnit.getOptions().setNullHandling(value);
			refreshColumns();
			markDirty();
		});
		WidgetUtils.addHelpIcon(copyMode, "How to handle SQL NULL values");

		// mode of dealing with error situations
		WidgetUtils.addSpacer(holder);
		final Composite errorHandlingHolder = new Composite(holder, SWT.NONE);
		errorHandlingHolder.setLayout(GridLayoutBuilder.plain().numColumns(3).spacing(0, 0).build());
		l = new Label(errorHandlingHolder, SWT.NONE);
		l.setText("On error:");
		final ChoiceCombo<ErrorHandling> importUnitBuilderErrorHandlingChoiceCombo = ChoiceCombo.forEnum(
				errorHandlingHolder,
				ErrorHandling.class,
				importUnit.getOptions().getErrorHandling(),
				ErrorHandling::getUserFriendlyDescription);
		importUnitBuilderErrorHandlingChoiceCombo
				.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		importUnitBuilderErrorHandlingChoiceCombo.onSelectionChanged(value -> {
			importUnit.getOptions().setErrorHandling(value);
			refreshColumns();
			markDirty();
		});
		WidgetUtils.addHelpIcon(errorHandlingHolder, "How to handle errors on data import");

		// how to handle array fields
		l = new Label(errorHandlingHolder, SWT.NONE);
		l.setText("Array creation:");
		final ChoiceCombo<ArrayMode> importUnitBuilderArrayModeChoiceCombo = ChoiceCombo.forEnum(errorHandlingHolder,
				ArrayMode.class,
				importUnit.getOptions().getArrayMode(),
				ArrayMode::getUserFriendlyDescription);
		importUnitBuilderArrayModeChoiceCombo.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		importUnitBuilderArrayModeChoiceCombo.onSelectionChanged(value -> {
			importUnit.getOptions().setArrayMode(value);
			refreshColumns();
			markDirty();
		});
		WidgetUtils.addHelpIcon(errorHandlingHolder, ArrayMode.getHelpText());

		// optional embedded document creation
		Composite subDocHandlerComposite = new Composite(holder, SWT.NONE);
		subDocHandlerComposite
				.setLayout(GridLayoutBuilder.plain().spacing(0, 0).numColumns(3).equalWidth(false).build());
		subDocHandlerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(false, false).build());
		final Button subdocButton = new Button(subDocHandlerComposite, SWT.CHECK);
		subdocButton.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.TOP).build());
		// This second call replaces the layout data set on the line before.
		subdocButton.setLayoutData(GridDataBuilder.create().setGrab(false, false).setSpan(2, 1).build());
		subdocButton.setText("Enable embedded document creation");
		subdocButton.setSelection(importUnit.getOptions().isEmbeddedDocsEnabled());
		// The listener receives the button so it can read the new check state into the options.
		subdocButton.addSelectionListener(new EmbeddedDocsListener(this, subdocButton));
		setWidgetId(subdocButton, "allowSubDocsBtn");
		WidgetUtils.addHelpIcon(subDocHandlerComposite,
				"Merge fields with names in the dot notation into embedded documents:"
						+ "\n\ne.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");

	}

	/**
	 * Moves the closed-connection listener from the old connection to the new one, writes the
	 * target into the unit and the cached fields, and passes the connection to the base tab. It
	 * then refreshes the selector and marks the tab dirty.
	 */
	private void setTarget(final Connection newConnection, final String newDatabase, final String newCollection) {
		// clear old listener
		unregisterTargetListener();

		// A null connection leaves the previously stored target connection id in the unit
		// unchanged, while the database and collection are still overwritten.
		if (newConnection != null) {
			this.importUnit.getTargetSettings().setConnectionId(newConnection.getId());
		}
		this.importUnit.getTargetSettings().setDatabase(newDatabase);
		this.importUnit.getTargetSettings().setCollection(newCollection);

		// store internally for display in the target selector
		this.targetConnection = newConnection;
		this.targetDatabase = newDatabase;
		this.targetCollection = newCollection;

		// pass the target connection on to the base tab
		bindConnection(targetConnection);

		// register listener again
		registerTargetListener();

		// The selector's description is refreshed asynchronously; the second posted update also
		// re-lays out the selector's parent so a longer path fits.
		WidgetUtils.runAsync(targetSelector, () -> targetSelector.setDescriptionSource(this.targetSelectionHandler));

		WidgetUtils.runAsync(targetSelector, () -> {
			targetSelector.setDescriptionSource(this.targetSelectionHandler);
			targetSelector.getParent().layout();
		});
		markDirty();

		// "Select" is offered unless connection, database and collection are all present.
		if (this.targetConnection == null || newDatabase == null || newCollection == null) {
			targetSelector.setChangeKind(ApplicableChangeKind.SELECT_TARGET);
		} else {
			targetSelector.setChangeKind(ApplicableChangeKind.CHANGE_TARGET);
		}
	}

	/**
	 * Guards against a null target so setTarget can be called before any target exists.
	 */
	private void registerTargetListener() {
		if (targetConnection == null || connectionListener == null) {
			return;
		}
		targetConnection.addClosedListener(connectionListener);
	}

	private void unregisterTargetListener() {
		if (targetConnection == null || connectionListener == null) {
			return;
		}
		targetConnection.removeClosedListener(connectionListener);
	}

	/**
	 * Runs when the target connection closes. Only the cached database and collection are cleared;
	 * targetConnection and the unit keep their values.
	 */
	private void clearTargetSelection() {
		unregisterTargetListener();
		targetDatabase = null;
		targetCollection = null;
	}

	/**
	 * Column table with a 175-pixel height hint. The weights 30/15/30/15 sum to 90, so each name
	 * column gets one third of the width and each type column one sixth.
	 */
	private void buildColumnTable(final Composite parent) {
		final Composite columnsHolder = new Composite(parent, SWT.NONE);
		columnsHolder.setLayoutData(
				GridDataBuilder.createFill().setGrab(true, false).setHint(SWT.DEFAULT, 175).build());
		columnsHolder.setLayout(GridLayoutBuilder.standard().spacing(8, 8).build());

		final Label columnsLabel = new Label(columnsHolder, SWT.NONE);
		columnsLabel.setText("Import options");
		columnsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		columnsLabel.setLayoutData(
				GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());

		final Composite tableHolder = new Composite(columnsHolder, SWT.NONE);
		tableHolder.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		this.columnTable = WidgetFactory.newTable(tableHolder, true, true, true, true, true, true, false);
		final var t = this.columnTable;
		final TableColumn colName = new TableColumn(t, SWT.NONE);
		colName.setText("Column name");
		final TableColumn colSqlType = new TableColumn(t, SWT.NONE);
		colSqlType.setText("SQL type");
		final TableColumn colFieldName = new TableColumn(t, SWT.NONE);
		colFieldName.setText("Field name");
		final TableColumn colMongoType = new TableColumn(t, SWT.NONE);
		colMongoType.setText("Mongo type");

		final TableColumnLayout layout = new TableColumnLayout();
		layout.setColumnData(colName, new ColumnWeightData(30));
		layout.setColumnData(colSqlType, new ColumnWeightData(15));
		layout.setColumnData(colFieldName, new ColumnWeightData(30));
		layout.setColumnData(colMongoType, new ColumnWeightData(15));

		columnViewer = new CheckboxTableViewer(t);
		columnViewer.setContentProvider(new ColumnContentProvider());

		// ordering important. Set upfront then add listeners which might stop the
		// event.
		columnViewer.setCheckStateProvider(new ColumnCheckStateProvider(this));
		// prevent change of check state for disabled columns
		columnViewer.getTable().addListener(SWT.Selection, ev -> {
			if (ev.detail != SWT.CHECK) {
				return;
			}

			final var namespace = (ColumnNode) ev.item.getData();
			if (!namespace.isEditable()) {
				ev.doit = false;
			}
		});
		columnViewer.addCheckStateListener(ev -> {
			// A toggle that still gets through on a non-editable column is undone by setting the
			// opposite of the reported state.
			if (!((ColumnNode) ev.getElement()).isEditable()) {
				ev.getCheckable().setChecked(ev.getElement(), !ev.getChecked());
				return;
			}

			// add the check state of the current column to the table model
			if (ev.getElement() instanceof ColumnNode) {
				((ColumnNode) ev.getElement()).setSelected(ev.getChecked());
				// Rebuilds the mappings from the updated include flags and restarts the preview.
				refreshColumns();
				markDirty();
			}
		});
		ColumnViewerToolTipSupport.enableFor(columnViewer, ToolTip.NO_RECREATE);

		// set the label provider for the first column
		TableViewerColumn columnNeedingEditor = new TableViewerColumn(columnViewer, colName);
		// Column name and SQL type are read-only; field name and Mongo type columns get editing
		// support backed by this tab.
		columnNeedingEditor.setLabelProvider(new ColumnNameLabelProvider());

		columnNeedingEditor = new TableViewerColumn(columnViewer, colSqlType);
		columnNeedingEditor.setLabelProvider(new SqlTypeLabelProvider());

		columnNeedingEditor = new TableViewerColumn(columnViewer, colFieldName);
		columnNeedingEditor.setLabelProvider(new ItemHelper(this));
		columnNeedingEditor.setEditingSupport(new FieldNameEditingSupport(this, columnViewer));

		columnNeedingEditor = new TableViewerColumn(columnViewer, colMongoType);
		columnNeedingEditor.setLabelProvider(new MongoTypeLabelProvider());
		columnNeedingEditor.setEditingSupport(new MongoTypeEditingSupport(this, columnViewer));

		// need to set the layout to allow auto column resizing
		tableHolder.setLayout(layout);

		// set up cell editor activation and keyboard traversal
		TableViewerEditor.create(columnViewer, new CellEditorActivation(columnViewer), 40);

		// Every check toggle also refreshes the mappings and the enabled state of actions.
		t.addListener(SWT.Selection, ev -> {
			if (ev.detail != SWT.CHECK) {
				return;
			}

			refreshColumns();
			refreshActions();
		});

		// Ties the schema executor's lifetime to the column table.
		t.addDisposeListener(e -> executor.shutdown());
	}

	/**
	 * Lower split pane: a header with a title and an ExpandDown button, whose listeners receive
	 * this tab, above the OutputPreviewPanel.
	 */
	private void buildPreviewArea(final Composite parent) {
		// section at the bottom showing the output preview
		final Composite previewHolder = new Composite(parent, SWT.NONE);
		previewHolder.setLayout(GridLayoutBuilder.compact().extendedMargins(8, 8, 0, 8).build());
		previewHolder.setLayoutData(
				GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());

		final Composite titlePanel = new Composite(previewHolder, SWT.BORDER);
		titlePanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		titlePanel.setLayout(GridLayoutBuilder.compact().build());

		final Composite titleComp = new Composite(titlePanel, SWT.NONE);
		titleComp.setLayout(GridLayoutBuilder.compact().numColumns(2).extendedMargins(0, 0, 0, 1).build());
		titleComp.setLayoutData(
				GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
		titleComp.addMouseListener(new PreviewHeaderMouseListener(this));
		titleComp.addPaintListener(e -> {
			WidgetUtils.drawBorders(e.gc, titleComp, false, true, false, false);
		});

		final Label l = new Label(titleComp, SWT.NONE);
		l.setText("Output preview");
		l.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.CENTER).setGrab(true, false).build());
		l.addMouseListener(new PreviewHeaderLabelMouseListener(this));

		final ToolBar bar = (ToolBar) WidgetFactory.ICON_TOOLBAR.create(titleComp);
		final ToolItem previewBtn = new ToolItem(bar, SWT.PUSH);
		previewBtn.setImage(IconLoader.get(IconName.ExpandDown));
		previewBtn.addSelectionListener(new PreviewHeaderButtonListener(this));

		final Composite previewComposite = new Composite(titlePanel, SWT.NONE);
		previewComposite.setLayout(GridLayoutBuilder.standard().build());
		previewComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
		this.outputPreview = new OutputPreviewPanel(previewComposite, SWT.NONE);
		this.outputPreview.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
	}

	/**
	 * Called when the masking settings change: marks the tab as dirty, updates the
	 * masked fields label and restarts the preview conversion.
	 */
	@Override
	public void onValue(final Object value) {
		// The dirty mark and label update are posted to the UI thread, while startConversion runs
		// directly on the caller's thread.
		WidgetUtils.asyncExec(() -> {
			markDirty();
			updateMaskingLabel(this.importUnit.getTargetSettings().getMaskingUnit().getSettings());
		});
		startConversion();
	}

	/**
	 * registers this tab as listener of the masking unit until the tab is disposed.
	 * See the doc for onValue(Object)
	 */
	private void bindMaskingUnit(final MaskingItem unit) {
		// The dispose listener removes the subscription, so the masking unit does not keep
		// notifying a disposed tab.
		unit.addListener(this);
		this.addDisposeListener(x -> {
			unit.removeListener(this);
		});
	}

	// NON-WIDGET OPERATIONS
	@Override
	public TaskSpec getTaskControl() {
		return this.taskControl;
	}

	private Table getColumnTable() {
		return this.columnTable;
	}

	@Override
	public void dispose() {
		// close the connection on a separate thread so the UI doesn't wait for it
		new Thread(this::closeSourceConnection).start();
		super.dispose();
	}

	@Override
	public void onEvent(final AppEvent event) {
		// Events are forwarded to task handling only while the tab has unsaved changes.
		if (this.unsavedChanges) {
			TaskEvents.handle(this, event, this.taskControl);
		}
	}

	@Override
	public boolean confirmClose(final boolean isMove) {
		// A move skips the discard confirmation. Otherwise a declined confirmation keeps the tab
		// open and returns false.
		if (!isMove && !confirmDiscard()) {
			return false;
		}
		tabItemWrapper.getTab().dispose();
		return true;
	}

	/**
	 * Writes the unit map, dirty flag, target names, task name and id, the target connection id as
	 * a string under "connectionId", the base tab's state, the job id, and the live target
	 * connection's id.
	 */
	public TabState saveState() {
		final TabState state = new TabState();
		this.saveImportUnit(state);
		this.saveUnsavedFlag(state);
		this.saveTarget(state);
		this.saveTaskName(state);
		this.saveTaskId(state);
		// Read back by withConnection on restore; the base only writes it once the target is resolved.
		if (this.importUnit.getTargetConnectionId() != null) {
			state.put("connectionId", this.importUnit.getTargetConnectionId().toString());
		}
		saveState(state);
		state.put("importJobId", this.importJob.getId());
		if (targetConnection != null) {
			state.put("targetConnectionId", this.targetConnection.getId());
		}
		return state;
	}

	private void saveTarget(final TabState state) {
		// Target names are saved only as a pair; a partial target is not written.
		if (this.importUnit.getTargetDatabase() == null || this.importUnit.getTargetCollection() == null) {
			return;
		}

		state.put("targetDatabase", this.importUnit.getTargetDatabase());
		state.put("targetCollection", this.importUnit.getTargetCollection());
	}

	private void saveImportUnit(final TabState state) {
		state.put("importUnit", this.importUnit.toMap());
	}

	private void saveUnsavedFlag(final TabState state) {
		state.put("unsavedChanges", this.unsavedChanges);
	}

	private void saveTaskName(final TabState state) {
		// A tab without a saved task writes no name, so the restore lookup receives null.
		if (this.taskControl.getTaskName() == null) {
			return;
		}
		state.put("taskName", this.taskControl.getTaskName());
	}

	private void saveTaskId(final TabState state) {
		if (this.taskControl.getTaskId() == null) {
			return;
		}
		state.put("taskId", this.taskControl.getTaskId());
	}

	private void restoreMaskingUnit() {
		this.updateMaskingLabel(this.importUnit.getTargetSettings().getMaskingUnit().getSettings());
	}

	private void restoreUnsavedFlag(final TabState state) {
		// Expects the Boolean written by saveUnsavedFlag under "unsavedChanges".
		this.unsavedChanges = (Boolean) state.get("unsavedChanges");
	}

	@Override
	public void onSave() {
		if (targetConnection == null) {
			return;
		}

		var app = AppWindow.getInstance();
		app.revealTarget(this.targetConnection, this.targetDatabase, this.targetCollection);
	}

	@Override
	public SettingsMap getState() {
		// Each call builds a new TabState from the current settings.
		return this.saveState();
	}
}
