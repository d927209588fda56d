/*
 * Provides an editor tab that collects JSON sources (files or clipboard text), assigns each a
 * target database and collection, and runs them as one import job against a chosen connection.
 * Edits go into the `sources` list, which `SourceTable` shows directly. `buildSourceItems` turns
 * that list into `ExportSource` units, `buildTask` stores them in `importJob` and wraps a copy in
 * a `TaskRecord`, and `runImport` hands the job to `AppWindow.runJob`. A tab is built fresh
 * (`createFromTask`), from an existing `ImportJob` (`createFromJob`), or from an `ImportState`
 * whose keys `saveState` writes. The `unsavedChanges` and `suppressChanges` flags decide when the
 * tab title gains a trailing `*`. Selecting a source starts an asynchronous `MaskingTask` that
 * fills the output preview.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.ApplicableChangeKind;
import t3.eldanex.gui.TargetSelector;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingResult;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRules;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingEditor;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.tasks.TaskUtils;
import t3.tasks.ui.ExecutionKind;
import t3.tasks.ui.TaskDialogs;
import t3.tasks.ui.TaskEvents;
import t3.tasks.ui.TaskHost;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskEditor;
import app.task.ui.TaskKind;
import app.task.ui.TaskSpec;
import app.task.ui.TaskViewConfigBuilder;
import app.utils.AppEvent;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import app.utils.Disposable;
import app.utils.FileFilters;
import app.utils.Persistable;
import app.utils.TabContent;
import app.utils.NameValidation;
import app.utils.ValueCallback;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionClosedListener;
import app.utils.export.ClipboardSource;
import app.utils.export.DescriptionSource;
import app.utils.export.FileSource;
import app.utils.export.ImportJob;
import app.utils.export.DocumentCopyMode;
import t3.utils.export.preview.OutputPreviewPanel;
import t3.utils.export.model.ImportEntry;
import t3.utils.export.model.ImportTarget;
import t3.utils.export.sources.ExportSource;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.BaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.pipeline.masking.context.MaskingContext;
import t3.utils.pipeline.masking.source.MaskingJob;
import t3.utils.pipeline.masking.task.MaskingCallback;
import t3.utils.pipeline.masking.task.MaskingTask;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.FileChooser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.AbstractConnectionTab;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.widgets.tabs.LayoutConfig;

/**
 * The JsonImportTab class implements the panel that allows importing JSON files into MongoDB collections.
 */

public final class JsonImportTab
        extends AbstractConnectionTab
        implements TaskHost,
                   ValueCallback,
                   Disposable,
                   ReadyAware,
                   TabContent,
                   CloseConfirmable,
                   Persistable
{
    // Widgets
    protected Composite outputPreviewPanel;
    
    /**
     * Vertical split with `editorPane` on top and the bordered preview pane below, weighted 70/30
     * in `initLayout`.
     */
    protected SashForm   splitter;
    protected Composite  editorPane;
    /**
     * Wraps the managed tab item; `markDirty` appends `*` to its title, the task result handler
     * renames it, and `confirmClose` disposes it.
     */
    private LayoutConfig   tabItemWrapper;
    /**
     * Set by `markDirty`, cleared at the end of construction and by the task result handler, and
     * persisted under `"unsavedChanges"`.
     */
    private boolean        unsavedChanges;
    private TaskSpec       importDialogModel;
    /**
     * The same list instance is handed to `SourceTable`, so changes here appear after
     * `sourceTable.refresh()`. Table selection indices index straight into it.
     */
    private List<ImportSourceEntry> sources;
    SourceTable sourceTable;
    /**
     * Copied into every `ExportSource` built by `buildSourceItems` and persisted under
     * `"validateJson"`.
     */
    boolean validateJson = false;
    Connection targetConnection;
    /**
     * Kept apart from `targetConnection` so `buildSourceItems` and `saveState` can still name the
     * target while no `Connection` object is bound, for example right after state restore.
     */
    private UUID targetConnectionId;
    private String defaultDatabaseName;
    String defaultCollectionName;
    /**
     * While true, `markDirty` neither sets `unsavedChanges` nor adds the `*`. It is raised around
     * programmatic `setTargetConnection` calls so that restoring or reconnecting does not count as
     * a user edit.
     */
    private boolean                               suppressChanges       = false;
    OutputPreviewPanel                            outputPreview;
    private MaskingEditor                         maskingDialog;
    private TargetSelector                        targetSelector;
    private DescriptionSource                     targetChangeListener;
    /**
     * Registered on the current target connection. When that connection reports closing,
     * `onConnectionChanged` detaches this listener.
     */
    private final ConnectionClosedListener        connectionListener    = connection -> onConnectionChanged();
    /**
     * Holds the latest preview task per source entry. A new preview for the same entry replaces
     * the earlier task without cancelling it.
     */
    private final Map<ImportSourceEntry, MaskingTask>
                                                          sourceSubscriptions   = new ConcurrentHashMap<>();
    Button                                        validateJsonCheckbox;
    private ImportJob                             importJob;
    
    /**
     * Written under `"type"` in `saveState`.
     */
    private static final String TAB_ID = "JSONImportTab";
    
    /**
     * Base constructor shared by all paths; starts with an empty `ImportJob` so `importJob` is
     * never null before a job or state is applied.
     */
    private JsonImportTab(final Composite parent, final ManagedTabItem item, final Connection connection)
    {
        // For `createFromJob` and the state constructor this receives null; the target is resolved
        // later.
        super(parent, SWT.NONE, connection);
        this.tabItemWrapper = new LayoutConfig(item);
        importJob           = new ImportJob(Collections.emptyList());
    }
    
    /**
     * Creates a new JsonImportTab instance with a fresh model.
     *
     * @param parent         The composite the JsonImportTab instance is going to get added to.
     * @param item           The tab item wrapper that contains the tab item the tab is created on.
     * @param connection     The connection the import will take place on.
     * @param databaseName   The name of the default database the data is imported into.
     * @param collectionName The name of the default collection the data is imported into.
     */
    public static JsonImportTab createFromTask(final Composite parent,
                                               final ManagedTabItem item,
                                               final Connection connection,
                                               final String databaseName,
                                               final String collectionName)
    {
        // Passes a null parent task, so `initLayout` builds a task model with null id, title and
        // parent id.
        final var tab = new JsonImportTab(parent, item, null, connection, databaseName, collectionName);
        // Runs the base initialization only after the constructor chain has finished building the
        // widgets.
        tab.initialize();
        return tab;
    }
    
    /**
     * Instantiates a new JsonImportTab instance.
     *
     * @param parent            The composite the JsonImportTab object will be created on.
     * @param item              The tab item wrapper object containing this content.
     * @param parentTask        The parent task information describing the metadata of the task this taskpanel represents.
     * @param connection        The MongoDB connection object to apply the import job to.
     * @param defaultDatabase   The name of the default database to import the JSON data into.
     * @param defaultCollection The name of the default collection to import the JSON data into.
     */

    private JsonImportTab(final Composite parent,
                          final ManagedTabItem     item,
                          final TaskRecord parentTask,
                          final Connection     connection,
                          final String  defaultDatabase,
                          final String  defaultCollection)
    {
        this(parent, item, connection);
        // Suppression covers the whole construction so that layout building and target binding
        // leave the tab clean.
        suppressChanges         = true;
        sources                 = new ArrayList<>();
        // Must run before `setTargetConnection`, which updates `targetSelector`; that widget only
        // exists once `buildTargetSection` has run inside `initLayout`.
        initLayout(parentTask);
        defaultDatabaseName   = defaultDatabase;
        defaultCollectionName = defaultCollection;
        setTargetConnection(connection); // Calls change notification, which marks the tab dirty.
        // Forces a new tab to start clean whatever the calls above did to the flag.
        unsavedChanges          = false;
        suppressChanges         = false;
    }
    
    /**
     * Creates a new JsonImportTab instance from an existing import job.
     *
     * @param parent     The composite the JsonImportTab instance is going to get added to.
     * @param item       The tab item wrapper that contains the tab item the tab is created on.
     * @param parentTask The parent task information describing the metadata of the task this taskpanel represents.
     * @param importJob  The import job the data is imported from.
     */
    
    public static JsonImportTab createFromJob(final Composite parent,
                                              final ManagedTabItem item,
                                              final TaskRecord parentTask,
                                              final ImportJob importJob)
    {
        final var tab = new JsonImportTab(parent, item, parentTask, importJob);
        tab.initialize();
        return tab;
    }
    
    /**
     * The target connection is not known here; it is taken from the job's first unit after the
     * layout exists.
     */
    private JsonImportTab(final Composite parent, final ManagedTabItem item, final TaskRecord parentTask, final ImportJob importJob)
    {
        this(parent, item, null);
        this.importJob  = importJob;
        sources         = new ArrayList<>();
        
        // Initialize from the ImportJob.
        for (final ImportEntry sourceItem: (List<ImportEntry>) importJob.getUnits())
        {
            if (sourceItem instanceof final ExportSource exportItem)
            {
                final ImportSourceEntry e = new ImportSourceEntry(exportItem.getSource(),
                                                                  sourceItem.getTarget().getDatabase(),
                                                                  sourceItem.getTarget().getCollection(),
                                                                  sourceItem.getTarget().getConnectionId(),
                                                                  sourceItem.getTarget().getCopyMode())
                        .withMaskingItem(sourceItem.getTarget().getMaskingUnit());
                sources.add(e);
                // Registers this tab as listener of the entry's masking item so masking edits
                // arrive through `onValue`.
                attachMasking(e.getMaskingItem());
            }
        }
        // Built after `sources` is filled so the source table shows the job's entries from the
        // start.
        initLayout(parentTask);
        if (!importJob.getUnits().isEmpty())
        {
            // The target id comes from the first unit only. The resolved connection is bound with
            // suppression on, so it does not mark the tab dirty.
            connectAndRun(((ImportEntry) importJob.getUnits().get(0))
                                     .getTarget()
                                     .getConnectionId(),
                             (Consumer<Connection>) connection -> {
                                 suppressChanges = true;
                                 setTargetConnection(connection);
                                 suppressChanges = false;
                             },
                             "target");
        }
        // A tab opened from an existing job starts clean.
        unsavedChanges = false;
    }
    
    /**
     * Rebuilds a tab from persisted state. The task record is looked up by the saved `"taskId"`
     * and `"taskName"`, and the connection and defaults start as null.
     */
    JsonImportTab(final ImportState state, final ParamBundle params)
    {
        this((Composite) params.get("parent"), (ManagedTabItem) params.get("tabItem"),
             TaskRepository.getInstance()
                                    .find((UUID) state.get("taskId"), (String) state.get("taskName")),
             null, null, null);
        suppressChanges = true;
        // Base-class state initialization runs before any tab-specific keys are applied.
        initState();
        // Reusing the saved job id keeps the job's identity across save and restore; state without
        // one gets a fresh random id.
        if (state.get("importJobId") != null)
        {
            importJob.setId((UUID) state.get("importJobId"));
        } else
        {
            importJob.setId(UUID.randomUUID());
        }
        // Relies on `sourceTable`, which the delegated constructor already created in
        // `initLayout`.
        restoreSources(state);
        targetConnectionId = (UUID) state.get("targetConnectionId");
        // Resolves the target from the state; `saveState` writes the `"connectionId"` string that
        // this reads back.
        withConnection(state,
                             (Consumer<Connection>) connection -> {
                                 suppressChanges = true;
                                 setTargetConnection(connection);
                                 suppressChanges = false;
                             },
                             "target");
        // Restores the dirty flag last among the state reads, so the persisted value wins over
        // anything the steps above did.
        restoreUnsavedFlag(state);
        // The checkbox was built with the default value, so it takes the saved switch.
        validateJson = Boolean.TRUE.equals(state.get("validateJson"));
        // Guards against a checkbox that was never built before pushing the restored value into
        // it.
        if (validateJsonCheckbox != null)
        {
            validateJsonCheckbox.setSelection(validateJson);
        }
        suppressChanges = false;
    }
    
    /**
     * Always reports false here, independent of `unsavedChanges`.
     */
    @Override
    public boolean canSave()
    {
        return false;
    }
    
    /**
     * Always reports false; closing goes through `confirmClose`, which the task model receives as
     * its confirmer.
     */
    @Override
    public boolean canClose()
    {
        return false;
    }
    
    /**
     * Change notifications from collaborators go through the same dirty-marking path as local
     * edits.
     */
    @Override
    public void onChanged()
    {
        markDirty();
    }
    
    /**
     * Marks the tab edited and refreshes dependent state. A disposed tab item ends the call early.
     */
    final void markDirty()
    {
        final var tab = tabItemWrapper.getTab();
        if (WidgetUtils.isDisposedItem(tab))
        {
            return;
        }
        // The `*` is added only on the first unsuppressed change. The `endsWith` check avoids a
        // double star when the title already carries one.
        if (!unsavedChanges && !suppressChanges)
        {
            unsavedChanges = true;
            final String text = tab.getText();
            if (!text.endsWith("*"))
            {
                tab.setText(text + "*");
            }
        }
        // Runs on every call that reaches here, including suppressed or already-dirty ones, so
        // dependent state is refreshed after each change.
        refreshState();
    }
    
    /**
     * Supplies the task model's item list; an empty result means nothing blocks the task. For
     * example, no target and no sources yields exactly two messages. Per-source messages are
     * prefixed with the source's `toString()`.
     */
    private List<String> collectValidationErrors()
    {
        final List<String> list = new ArrayList<>();
        if (targetConnection == null)
        {
            list.add("No target connection selected");
        } else if (AppWindow.getInstance().getConnectionManager().getConnectionStore()
                            .findById(targetConnection.getId()) == null)
        {
            // A target object can outlive its entry in the connection store; this lookup by id
            // catches a connection that was removed from the manager.
            list.add(
                    "The target connection set for this import operation is no longer saved in the connection manager. " +
                            "Please select a valid MongoDB target connection.");
        }
        if (sources.isEmpty())
        {
            list.add("No import sources selected");
        } else
        {
            // Check all sources for errors.
            for (final ImportSourceEntry e: sources)
            {
                // Name rule violations are reported per entry, so two bad entries produce separate
                // prefixed messages.
                for (final String s: (List<String>) NameValidation.validateDatabaseName(e.getDatabase()))
                {
                    list.add(e.getSource().toString() + ": " + s);
                }
                for (final String s: (List<String>) NameValidation.validateCollectionName(e.getCollection()))
                {
                    list.add(e.getSource().toString() + ": " + s);
                }
                // Checks the database/collection pair against the base class's `getConnection()`;
                // only a present result adds a message.
                NameValidation.checkTarget(getConnection(),
                                            e.getDatabase(),
                                            e.getCollection())
                        .ifPresent(s -> list.add(e.getSource()
                                                  .toString() + ": " + s));
            }
        }
        return list;
    }
    
    /**
     * Builds the task model and all widgets. It must run before anything touches `sourceTable`,
     * `outputPreview`, `targetSelector` or `splitter`.
     */
    private void initLayout(final TaskRecord parentTask)
    {
        setLayout(GridLayoutBuilder.create()
                                   .build());
        setLayoutData(GridDataBuilder.createFill()
                                     .setGrab(true, true)
                                     .build());
        // Task panel.
        final UUID taskId = parentTask != null ? parentTask.getId() : null;
        final String taskName = parentTask != null ? parentTask.getName() : null;
        final UUID parentId = parentTask != null ? parentTask.getParentId() : null;
        // The model pulls validation errors from `collectValidationErrors` and builds results
        // through `buildTask`. Its result handler renames the tab and clears the dirty flag; its
        // start action confirms, checks the feature, connects if needed and then imports.
        importDialogModel = new TaskBuilder().setTaskId(taskId)
                                                   .setTitle(taskName)
                                                   .setParentId(parentId)
                                                   .setKind(TaskKind.JSON_IMPORT)
                                                   .setItemsFactory((Supplier<List>) this::collectValidationErrors)
                                                   .setShell(getShell())
                                                   .setResultMapper((BiFunction<String, Boolean, TaskRecord>) this::buildTask)
                                                   .setResultHandler((Consumer<TaskRecord>) t -> {
                                                       final var tab = tabItemWrapper.getTab();
                                                       if (!WidgetUtils.isDisposedItem(tab))
                                                       {
                                                           tab.setText(t.getName());
                                                       }
                                                       unsavedChanges = false;
                                                       refreshState();
                                                   })
                                                   .setOnStart(() -> {
                                                       // The count shown in the confirmation dialog comes
                                                       // from the current source list, not from the stored
                                                       // job.
                                                       final int exportCount = buildSourceItems().size();
                                                       if (!TaskDialogs.confirmExecute(getShell(),
                                                                                       exportCount,
                                                                                       ExecutionKind.JOB_EXECUTION))
                                                       {
                                                           return;
                                                       }
                                                       if (!BundleInfo.checkFeature(getShell(),
                                                                             AppFeature.IMPORT_FROM_JSON))
                                                       {
                                                           return;
                                                       }
                                                       // Reads the field once so both the connectivity
                                                       // check and the reconnect use the same object.
                                                       final Connection c = targetConnection;
                                                       // A disconnected target is reconnected by id and the
                                                       // import runs inside the callback. A null or
                                                       // connected target goes straight to `runImport`.
                                                       if (c != null &&
                                                               !c.isConnected())
                                                       {
                                                           connectAndRun(c.getId(),
                                                                            (Consumer<Connection>) connection -> {
                                                                                suppressChanges = true;
                                                                                setTargetConnection(connection);
                                                                                suppressChanges = false;
                                                                                runImport(
                                                                                        importDialogModel.getTaskName());
                                                                            },
                                                                            "target");
                                                       } else
                                                       {
                                                           runImport(
                                                                   importDialogModel.getTaskName());
                                                       }
                                                   })
                                                   .setCanSave(() -> unsavedChanges)
                                                   .setConfirmer((Function<Boolean, Boolean>) this::confirmClose)
                                                   .setLayoutConfig(tabItemWrapper)
                                                   .build();
        
        // Setup the sashform panel, which contains the config widgets and a panel for output preview.
        
        final var taskPanelContainer = new Composite(this, SWT.NONE);
        taskPanelContainer.setLayoutData(GridDataBuilder.createFill()
                                                        .setGrab(true, false)
                                                        .build());
        taskPanelContainer.setLayout(GridLayoutBuilder.createFill()
                                                      .setSpacing(8, 5)
                                                      .build());
        // The task panel sits above the splitter in its own container that grabs width but not
        // height.
        final TaskEditor taskPanel = new TaskViewConfigBuilder()
                .build(taskPanelContainer,
                        SWT.NONE,
                        importDialogModel);
        
        final var splitContainer = new Composite(this, SWT.NONE);
        splitContainer.setLayoutData(GridDataBuilder.createFill()
                                                    .setGrab(true, true)
                                                    .build());
        splitContainer.setLayout(GridLayoutBuilder.create()
                                                  .setMargins(8, 8, 5, 8)
                                                  .build());
        // The splitter is vertical, so the editor pane sits above the preview pane.
        splitter = new SashForm(splitContainer, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.createFill()
                                              .setGrab(true, true)
                                              .build());
        
        // Setup the topmost section (above the splitter), containing the target and the JSON sources to import.
        
        editorPane = new Composite(splitter, SWT.NONE);
        editorPane.setLayout(GridLayoutBuilder.createFill()
                                              .build());
        taskPanel.setEnabled(true);
        // Children are added to `editorPane` in this order: target, validation option, source
        // toolbar, then the source table.
        buildTargetSection(editorPane);
        buildValidateOption(editorPane);
        buildSourceSection(editorPane);
        buildSourceTable(editorPane);
        
        // Setup the bottommost panel, with margins for output preview data, and the widget.
        
        buildPreviewPanel(splitter);
        // Weights 70/30 give the editor pane 70% of the splitter height while both panes are
        // shown.
        splitter.setWeights(new int[]{70, 30});
        splitter.setSashWidth(WidgetUtils.scale(8));
        // The collapsed preview bar is a child of the tab itself below the splitter, not a
        // splitter pane.
        buildCollapsedPreview(this);
        // With this call both splitter panes show and the collapsed bar is hidden with zero
        // height.
        hideOutputPreview();
    }
    
    /**
     * Builds the items only for `TaskUtils.checkSources`. `buildTask` rebuilds them, overwrites
     * `importJob`'s units, and the non-temporary flag keeps the job from being reset before it
     * runs.
     */
    private void runImport(final String taskName)
    {
        final List<ExportSource> items = buildSourceItems();
        TaskUtils.checkSources(getShell(), items);
        AppWindow.getInstance()
                 .runJob(buildTask(taskName, false).getImportJob(),
                          false);
    }
    
    
    /**
     * Maximizes `editorPane`, which hides the splitter's preview pane, and shows the collapsed bar
     * at its natural height.
     */
    protected void showOutputPreview()
    {
        splitter.setMaximizedControl(editorPane);
        ((GridData) outputPreviewPanel.getLayoutData()).heightHint = SWT.DEFAULT;
        outputPreviewPanel.setVisible(true);
        layout(true, true);
    }
    
    /**
     * Restores both splitter panes and collapses the bar. The zero `heightHint` keeps the hidden
     * bar from reserving space in the grid layout.
     */
    protected void hideOutputPreview()
    {
        splitter.setMaximizedControl(null);
        ((GridData) outputPreviewPanel.getLayoutData()).heightHint = 0;
        outputPreviewPanel.setVisible(false);
        layout(true, true);
    }
    
    /**
     * Builds the one-line bar with header label and collapse button. The listener objects receive
     * this tab so their handlers can call back into it.
     */
    private void buildCollapsedPreview(final Composite parent)
    {
        // Setup the panel
        
        outputPreviewPanel = new Composite(parent, SWT.NONE);
        outputPreviewPanel.setLayout(GridLayoutBuilder.create()
                                                      .setMargins(8, 8, 0, 8)
                                                      .build());
        outputPreviewPanel.setLayoutData(GridDataBuilder.create()
                                                        .setGrab(true, false)
                                                        .setAlignment(SWT.FILL, SWT.CENTER)
                                                        .build());
        outputPreviewPanel.addMouseListener(new ToggleMouseListener(this));
        
        // Setup the header container.
        
        final var headerPanel = new Composite(outputPreviewPanel, SWT.BORDER);
        headerPanel.setLayout(GridLayoutBuilder.create()
                                               .setColumns(2)
                                               .build());
        headerPanel.setLayoutData(GridDataBuilder.create()
                                                 .setGrab(true, false)
                                                 .setAlignment(SWT.FILL, SWT.CENTER)
                                                 .build());
        headerPanel.addMouseListener(new HeaderMouseListener(this));
        
        // Setup the label
        
        final var headerLabel = new Label(headerPanel, SWT.NONE);
        headerLabel.setText("Output preview");
        headerLabel.setLayoutData(GridDataBuilder.create()
                                                 .setAlignment(SWT.CENTER, SWT.CENTER)
                                                 .setGrab(true, false)
                                                 .build());
        headerLabel.addMouseListener(new LabelMouseListener(this));
        
        // Setup the collapse button
        
        final var toolbar = (ToolBar) WidgetFactory.HEADER.createToolBar(headerPanel);
        final var button = new ToolItem(toolbar, SWT.PUSH);
        button.setImage(IconLoader.getImage(IconName.CollapseUp));
        
        button.addSelectionListener(new CollapseSelectionListener(this));
    }
    
    /**
     * Builds the bordered lower splitter pane: a clickable header with expand button, and the
     * `OutputPreviewPanel` that `refreshMaskingPreview` fills.
     */
    private void buildPreviewPanel(final Composite parent)
    {
        // Setup the container panel
        
        final var container = new Composite(parent, SWT.BORDER);
        container.setLayout(GridLayoutBuilder.create().build());
        container.setLayoutData(GridDataBuilder.create()
                                               .setGrab(true, false)
                                               .setAlignment(SWT.FILL, SWT.CENTER)
                                               .build());
        
        // Setup the header container.
        
        final var headerPanel = new Composite(container, SWT.NONE);
        headerPanel.setLayout(GridLayoutBuilder.create()
                                               .setColumns(2)
                                               .setMargins(0, 0, 0, 1)
                                               .build());
        headerPanel.setLayoutData(GridDataBuilder.create()
                                                 .setGrab(true, false)
                                                 .setAlignment(SWT.FILL, SWT.CENTER)
                                                 .build());
        headerPanel.addMouseListener(new ExpandMouseListener(this));
        
        // Setup the top border form the header panel
        
        headerPanel.addPaintListener(event -> WidgetUtils.paintBorder(event.gc, headerPanel, false, true, false, false));
        
        // Setup the label
        
        final var headerLabel = new Label(headerPanel, SWT.NONE);
        headerLabel.setText("Output preview");
        headerLabel.setLayoutData(GridDataBuilder.create()
                                                 .setAlignment(SWT.CENTER, SWT.CENTER)
                                                 .setGrab(true, false)
                                                 .build());
        headerLabel.addMouseListener(new QueryPanel(this));
        
        // Setup the expand button
        
        final var toolbar = (ToolBar) WidgetFactory.HEADER.createToolBar(headerPanel);
        final var button = new ToolItem(toolbar, SWT.PUSH);
        button.setImage(IconLoader.getImage(IconName.ExpandDown));
        
        button.addSelectionListener(new ExpandSelectionListener(this));
        
        // Setup the text viewer
        
        final var viewerContainer = new Composite(container, SWT.NONE);
        viewerContainer.setLayout(GridLayoutBuilder.createFill()
                                                   .build());
        viewerContainer.setLayoutData(GridDataBuilder.createFill()
                                                     .setGrab(true, true)
                                                     .build());
        outputPreview = new OutputPreviewPanel(viewerContainer, SWT.NONE);
        outputPreview.setLayoutData(GridDataBuilder.createFill()
                                                   .setGrab(true, true)
                                                   .build());
    }
    
    /**
     * Builds the target label and selector. The selector starts in select mode only when neither
     * `targetConnection` nor the base connection is set.
     */
    private void buildTargetSection(final Composite parent)
    {
        final var targetLabel = new Label(parent, SWT.NONE);
        targetLabel.setText("Target connection");
        targetLabel.setFont(JFaceResources.getFontRegistry()
                                          .getBold(JFaceResources.DEFAULT_FONT));
        targetChangeListener = new TargetSelectionHandler(this);
        targetSelector = new TargetSelector(parent,
                                            targetConnection == null && getConnection() == null
                                                    ? ApplicableChangeKind.SELECT_TARGET
                                                    : ApplicableChangeKind.CHANGE_TARGET,
                                            () -> {
                                                // Computing the label also switches the selector to
                                                // change mode once a target exists.
                                                if (targetConnection != null)
                                                {
                                                    targetSelector.setChangeKind(ApplicableChangeKind.CHANGE_TARGET);
                                                    return new StyledString(
                                                            targetConnection.getSettings()
                                                                            .getDisplayName());
                                                }
                                                return new StyledString("Select target connection");
                                            },
                                            () -> {
                                                // A cancelled chooser returns null and leaves the
                                                // current target untouched.
                                                final var connection = AppWindow.getInstance()
                                                                                .getConnectionManager()
                                                                                .chooseConnection(false);
                                                if (connection != null)
                                                {
                                                    setTargetConnection(connection);
                                                }
                                            },
                                            (Consumer<List>) list -> {
                                                // Drops of anything other than exactly one node are
                                                // ignored. A single non-connection node produces a
                                                // warning instead.
                                                if (list.size() != 1)
                                                {
                                                    return;
                                                }
                                                final var node = (BaseNode)
                                                        list.get(0);
                                                if (node instanceof ConnectionNode)
                                                {
                                                    setTargetConnection(node.getConnection());
                                                } else
                                                {
                                                    MessageBoxes.showWarning(getShell(),
                                                                             "Invalid Import Target",
                                                                             "Selected target must be a connection node");
                                                }
                                            });
        // Skips the update if the selector widget has already been disposed.
        WidgetUtils.runIfAlive(targetSelector,
                               (Runnable) () -> targetSelector.setDescriptionSource(targetChangeListener));
    }
    
    /**
     * The old listener is removed before the field changes, otherwise it would stay attached to
     * the previous connection. A null connection clears `targetConnectionId` and registers
     * nothing.
     */
    private void setTargetConnection(final Connection connection)
    {
        unregisterConnectionListener();
        bindConnection(connection);
        this.targetConnection = connection;
        targetConnectionId = connection == null ? null : connection.getId();
        registerConnectionListener();
        WidgetUtils.runIfAlive(targetSelector,
                               (Runnable) () -> targetSelector.setDescriptionSource(targetChangeListener));
        // With `suppressChanges` set by the caller, this only refreshes state instead of dirtying
        // the tab.
        markDirty();
    }
    
    /**
     * Attaches the close listener only when a target exists.
     */
    private void registerConnectionListener()
    {
        if (targetConnection != null && connectionListener != null)
        {
            targetConnection.addClosedListener(connectionListener);
        }
    }
    
    /**
     * Must run while `targetConnection` still points at the connection the listener was added to.
     */
    private void unregisterConnectionListener()
    {
        if (targetConnection != null && connectionListener != null)
        {
            targetConnection.removeClosedListener(connectionListener);
        }
    }
    
    /**
     * Builds the check box row. The tooltip is set on the panel rather than on the button.
     */
    private void buildValidateOption(final Composite parent)
    {
        // Panel holding the JSON validation option.
        final var mainPanel = new Composite(parent, SWT.NONE);
        mainPanel.setLayoutData(GridDataBuilder.createFill()
                                               .build());
        mainPanel.setLayout(GridLayoutBuilder.createFill()
                                             .setColumns(2)
                                             .build());
        
        validateJsonCheckbox = new Button(mainPanel, SWT.CHECK);
        // The `&` marks the mnemonic key for the check box.
        validateJsonCheckbox.setText("&Validate JSON before import");
        validateJsonCheckbox.addSelectionListener(new ValidateSelectionListener(this));
        // Reflects the field at build time. The state constructor applies the saved value
        // afterwards because the box is built first.
        validateJsonCheckbox.setSelection(validateJson);
        // Gives the check box a stable widget id, `"checkJson"`.
        setWidgetId(validateJsonCheckbox, "checkJson");
        WidgetUtils.setTooltip(mainPanel,
                               "Check if a file contains valid JSON data before importing. This will slow " +
                                       "down the import as the file is scanned twice.\n\nClipboard data will " +
                                       "NOT be validated before import.");
    }
    
    /**
     * Builds the source toolbar; each listener gets this tab and calls back into the add, remove,
     * paste or masking methods.
     */
    protected void buildSourceSection(final Composite parent)
    {
        final var sourcesLabel = new Label(parent, SWT.NONE);
        sourcesLabel.setLayoutData(GridDataBuilder.createFill()
                                                  .setGrab(true, false)
                                                  .build());
        sourcesLabel.setText("Select JSON sources to import:");
        sourcesLabel.setFont(JFaceResources.getFontRegistry()
                                           .getBold(JFaceResources.DEFAULT_FONT));
        
        final var btnbar = (ToolBar) WidgetFactory.SECTION.createToolBar(parent);
        final var addBtn = new ToolItem(btnbar, SWT.PUSH);
        addBtn.setImage(IconLoader.getImage(IconName.Add));
        addBtn.setText("Add source");
        addBtn.setToolTipText("Add Source Files...");
        addBtn.addSelectionListener(new AddSourceListener(this));
        
        final var removeBtn = new ToolItem(btnbar, SWT.PUSH);
        removeBtn.setImage(IconLoader.getImage(IconName.Remove));
        removeBtn.setText("Remove source");
        removeBtn.setToolTipText("Remove Selected JSON Sources");
        removeBtn.addSelectionListener(new RemoveSourceListener(this));
        
        WidgetUtils.addSeparator(btnbar);
        
        final var pasteBtn = new ToolItem(btnbar, SWT.PUSH);
        pasteBtn.setImage(IconLoader.getImage(IconName.Paste));
        pasteBtn.setText("Paste from clipboard");
        pasteBtn.setToolTipText("Get JSON from Clipboard");
        pasteBtn.addSelectionListener(new PasteSourceListener(this));
        
        final var maskingBtn = new MaskingToolItem(this, btnbar, SWT.PUSH, btnbar);
        
        maskingBtn.setImage(IconLoader.getImage(IconName.DataMasking));
        maskingBtn.setText("Open field masking editor");
        
        maskingBtn.addSelectionListener(new MaskingSelectionListener(this));
        maskingBtn.setEnabled(true);
    }
    
    /**
     * Opens the masking editor for a single selected source. No selection shows a warning, while
     * several selected sources return silently.
     */
    final void openMaskingEditor()
    {
        final List<Integer> items = sourceTable.getSelectedIndices();
        if (items.size() == 0)
        {
            MessageBoxes.showWarning(getShell(),
                                     "JSON Import - Data Masking",
                                     "Please select a JSON source first");
            return;
        }
        if (items.size() != 1)
        {
            // Only one source can be edited at a time.
            return;
        }
        final MaskingItem props = sources.get(items.get(0))
                                         .getMaskingItem();
        // With no settings yet, a preview task is started first so the editor has field data to
        // work with.
        if (props.getSettings() == null)
        {
            refreshMaskingPreview();
        }
        // Kept in a field so later previews can read the editor's result.
        maskingDialog = new MaskingEditor(getShell(), props);
        maskingDialog.open();
    }
    
    protected void buildSourceTable(final Composite parent)
    {
        // Shares `sources` with the table and passes `markDirty` and `removeSelectedSources` as
        // callbacks for in-table edits and removals.
        sourceTable = new SourceTable(parent, sources, this::markDirty, this::removeSelectedSources);
        sourceTable.addFocusListener(new SourceFocusListener(this));
        sourceTable.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        // Every selection change launches a new preview task.
        sourceTable.addSelectionChangedListener((ISelectionChangedListener) event -> refreshMaskingPreview());
    }
    
    /**
     * Starts an asynchronous masked preview of the single selected source. Index `idx` lines up in
     * both `sources` and `items` because `buildSourceItems` walks `sources` in order.
     */
    private void refreshMaskingPreview()
    {
        final List<Integer> selected = sourceTable.getSelectedIndices();
        final List<ExportSource> items = buildSourceItems();
        if (items.isEmpty())
        {
            outputPreview.clear();
            return;  // There are 0 import sources at all.
        }
        if (selected.size() != 1)
        {
            return;  // Not exactly one item selected, nothing to show.
        }
        final var idx = selected.get(0);
        final ImportSourceEntry e = sources.get(idx);
        final ExportSource source = items.get(idx);
        final var job = new MaskingJob(source.getSource(), 10);
        final var ctx = new MaskingContext();
        
        // The rule fields stay an empty list unless masking is available and the source has
        // settings.
        List extractors = new ArrayList<>();
        final MaskingItem props = source.getTarget()
                                        .getMaskingUnit();
        final MaskingSettings settings = props.getSettings();
        if (TaskUtils.isMaskingAvailable() && settings != null)
        {
            extractors = settings.getFields();
        }
        MaskingRules input = MaskingRules.create(ctx, extractors, new MaskingListener());
        // A dialog result is applied when present. Otherwise, or with no dialog at all, the empty
        // rule set is used.
        if (maskingDialog != null)
        {
            maskingDialog.getResult().ifPresentOrElse(input::apply, input::applyEmpty);
        } else
        {
            // Without a masking dialog, an empty rule set is passed.
            input.applyEmpty();
        }
        final MaskingResult settingsTask = input.build();
        final var task = new MaskingTask(job, settingsTask);
        // Replaces any earlier task for this entry; the earlier one keeps running unless cancelled
        // elsewhere.
        sourceSubscriptions.put(e, task);
        task.setCallback(new MaskingCallback(new MaskingRunListener(this, ctx, e, idx)));
        // The loading state is set before launch. `runAsync(Runnable)` runs the task on the common
        // fork-join pool, and the callback receives the context, entry and index.
        outputPreview.setLoading(true);
        CompletableFuture.runAsync(task);
    }
    
    /**
     * Adds each chosen file as a source. The database name is the parent directory name and the
     * collection name is the file name without `.json`; non-empty defaults replace both.
     */
    final void addSourceFiles()
    {
        AppWindow.getInstance().activate(getShell());
        final FileChooser fc = (FileChooser) new FileChooser(getShell(),
                                                             "Select Source File")
                .setFilters(FileFilters.JSON_FILES,
                            FileFilters.TEXT_FILES,
                            FileFilters.ALL_FILES);
        final List<File> files = fc.openMultiple();
        if (files.isEmpty())
        {
            return;
        }
        final List<ImportSourceEntry> toAdd = new ArrayList<>(files.size());
        for (final File file: files)
        {
            final var path    = file.toPath()
                                    .normalize();
            // The parent directory name is used only when the path has more than two elements. For
            // `/data/shop/orders.json` the count is 3, giving `"shop"`; for `/shop/orders.json`
            // the count is 2, giving `""`.
            var          dbName = path.getNameCount() > 2
                                  ? path.getName(path.getNameCount() - 2)
                                        .toString()
                                  : "";
            if (!Strings.isNullOrEmpty(defaultDatabaseName))
            {
                dbName = defaultDatabaseName;
            }
            var collectionName = path.getName(path.getNameCount() - 1)
                                     .toString();
            // The suffix test is case-sensitive, so `orders.json` becomes `orders` while
            // `ORDERS.JSON` is kept whole.
            if (collectionName.endsWith(".json"))
            {
                collectionName = collectionName.substring(0, collectionName.length() - 5);
            }
            if (!Strings.isNullOrEmpty(defaultCollectionName))
            {
                collectionName = defaultCollectionName;
            }
            // The stored connection id is the current `targetConnectionId`; `buildSourceItems`
            // uses the tab's target, not this value.
            final ImportSourceEntry e = new ImportSourceEntry(FileSource.of(path),
                                                              dbName,
                                                              collectionName,
                                                              targetConnectionId,
                                                              DocumentCopyMode.OVERWRITE_EXISTING);
            toAdd.add(e);
            attachMasking(e.getMaskingItem());
        }
        // Entries are appended in one step after the loop, then the table is refreshed and the tab
        // marked dirty.
        sources.addAll(toAdd);
        sourceTable.refresh();
        markDirty();
    }
    
    /**
     * Adds one source holding the clipboard contents; null defaults become empty database and
     * collection names.
     */
    final void pasteFromClipboard()
    {
        AppWindow.getInstance().activate(getShell());
        final ImportSourceEntry e = new ImportSourceEntry(ClipboardSource.read(getShell().getDisplay()),
                                                          Strings.nullToEmpty(defaultDatabaseName),
                                                          Strings.nullToEmpty(defaultCollectionName),
                                                          targetConnectionId,
                                                          DocumentCopyMode.OVERWRITE_EXISTING);
        attachMasking(e.getMaskingItem());
        sources.add(e);
        sourceTable.refresh();
        markDirty();
    }
    
    /**
     * Removes all selected rows after confirmation. Only the first selected entry's preview task
     * and subscription are handled.
     */
    final void removeSelectedSources()
    {
        AppWindow.getInstance().activate(getShell());
        final List<Integer> items = sourceTable.getSelectedIndices();
        if (items.isEmpty())
        {
            return;  // Zero items selected.
        }
        if (!MessageBoxes.confirm(getShell(),
                                  "Remove JSON source",
                                  "This action will permanently delete the selected JSON sources.\n\n" +
                                          "Are you sure you want to proceed?"))
        {
            return;
        }
        final ImportSourceEntry e       = sources.get(items.get(0));
        final var                 subTask = sourceSubscriptions.get(e);
        // Cancels only a task that is running and not yet finished.
        if (subTask != null && subTask.isRunning() && !subTask.isDone())
        {
            subTask.cancel();
        }
        sourceSubscriptions.remove(e);
        // Removing from the highest index down keeps lower indices valid; selection `[1, 3]`
        // removes 3 then 1. `intValue()` forces the `remove(int)` overload rather than
        // `remove(Object)`.
        items.sort(Collections.reverseOrder());
        items.forEach(i -> sources.remove(i.intValue()));
        sourceTable.refresh();
        markDirty();
    }
    
    /**
     * Builds one `ExportSource` per entry in list order, each sharing the current `validateJson`
     * flag and the tab-wide target id.
     */
    final List<ExportSource> buildSourceItems()
    {
        final List<ExportSource> items = new ArrayList<>();
        // Prefers the live connection's id and falls back to the stored id, which may be null when
        // no target was ever set.
        final var                targetId = this.targetConnection == null ? targetConnectionId : this.targetConnection.getId();
        for (final ImportSourceEntry e: sources)
        {
            items.add(new ExportSource(validateJson,
                                       new ImportTarget(targetId,
                                                        e.getDatabase(),
                                                        e.getCollection(),
                                                        e.getMode()).withMaskingUnit(e.getMaskingItem()),
                                       e.getSource()));
        }
        return items;
    }
    
    /**
     * Rewrites the job's units from the current sources and resets the job when temporary. The
     * record gets `importJob.copy()`, not the live job.
     */
    private TaskRecord buildTask(final String taskName, final boolean isTemporary)
    {
        importJob.setUnits(new ArrayList<>(buildSourceItems()));
        if (isTemporary)
        {
            importJob.reset();
        }
        return new TaskRecord(taskName, importJob.copy());
    }
    
    /**
     * Only detaches the close listener; `targetConnection` and its id stay set.
     */
    private void onConnectionChanged()
    {
        unregisterConnectionListener();
    }
    
    /**
     * Events reach the task event handler only while the tab has unsaved changes.
     */
    @Override
    public void onEvent(final AppEvent event)
    {
        if (unsavedChanges)
        {
            TaskEvents.handle(this, event, importDialogModel);
        }
    }
    
    /**
     * Disposes the tab item when the caller has already prompted or `canDiscard()` allows it, and
     * returns whether the tab was closed.
     */
    @Override
    public boolean confirmClose(final boolean hasPrompted)
    {
        if (hasPrompted || canDiscard())
        {
            tabItemWrapper.getTab()
                          .dispose();
            return true;
        }
        return false;
    }
    
    /**
     * Called by masking items this tab registered with in `attachMasking`; refreshes the table and
     * preview, then marks the tab dirty.
     */
    @Override
    public void onValue(final Object value)
    {
        // From masking rules.
        sourceTable.refresh();
        refreshMaskingPreview();
        markDirty();
    }
    
    @Override
    public TaskSpec getDialogModel()
    {
        return importDialogModel;
    }
    
    /**
     * Writes every key the state constructor reads: `tableEntries`, `unsavedChanges`, `taskName`,
     * `taskId`, `importJobId`, `validateJson` and the target ids. The base class then adds its own
     * entries.
     */
    public ImportState saveState()
    {
        final ImportState state = new ImportState();
        state.put("type", TAB_ID);
        saveSources(state);
        saveUnsavedFlag(state);
        if (importDialogModel.getTaskName() != null)
        {
            state.put("taskName", importDialogModel.getTaskName());
        }
        if (importDialogModel.getTaskId() != null)
        {
            state.put("taskId", importDialogModel.getTaskId());
        }
        state.put("importJobId", importJob.getId());
        state.put("validateJson", validateJson);
        // Without a target neither id key is written, so a restored tab starts with a null
        // `targetConnectionId`.
        if (targetConnectionId != null)
        {
            state.put("targetConnectionId", targetConnectionId);
            // Read back by withConnection on restore; the base only writes it once the target is resolved.
            state.put("connectionId", targetConnectionId.toString());
        }
        saveState(state);
        return state;
    }
    
    /**
     * Each entry is stored as its `toMap()` form, which `ImportSourceEntry.fromMap` reads back on
     * restore. A null list saves as empty.
     */
    private void saveSources(final ImportState state)
    {
        final var tableEntries = new ArrayList<Map>();
        if (sources != null)
        {
            sources.forEach(e -> tableEntries.add(e.toMap()));
        }
        state.put("tableEntries", tableEntries);
    }
    
    private void saveUnsavedFlag(final ImportState state)
    {
        state.put("unsavedChanges", unsavedChanges);
    }
    
    /**
     * Appends the restored entries to the current list, hooks up masking listeners, and refreshes
     * the table. A missing `"tableEntries"` key leaves `maps` null and makes the loop throw.
     */
    private void restoreSources(final ImportState state)
    {
        final List<Map> maps = (List<Map>) state.get("tableEntries");
        for (final var map: maps)
        {
            sources.add(ImportSourceEntry.fromMap(map));
        }
        for (final ImportSourceEntry e: sources)
        {
            attachMasking(e.getMaskingItem());
        }
        sourceTable.refresh();
        // Update the import job with the restored sources.
        importJob.setUnits(new ArrayList<>(buildSourceItems()));
    }
    
    /**
     * Each call adds its own dispose listener, so every registered masking item is detached when
     * the tab is disposed.
     */
    private void attachMasking(final MaskingItem info)
    {
        info.addListener(this);
        addDisposeListener((disposeEvent) -> {
            info.removeListener(this);
        });
    }
    
    private void restoreUnsavedFlag(final ImportState state)
    {
        // Unboxing needs the key to be present, since a null `Boolean` here throws
        // `NullPointerException`; `saveState` always writes it.
        unsavedChanges = (Boolean) state.get("unsavedChanges");
    }
    
    /**
     * Writes nothing itself; with a target set it selects that connection in the main window,
     * otherwise it does nothing.
     */
    @Override
    public void save()
    {
        if (targetConnection == null)
        {
            return;
        }
        AppWindow.getInstance().selectConnection(targetConnection);
    }
    
    /**
     * Each call builds a fresh state snapshot through `saveState`.
     */
    @Override
    public SettingsMap getSettings()
    {
        return saveState();
    }
}
