/*
 * Builds and runs a tab that copies one database collection into another. The user picks a source
 * and a target collection, an insertion mode and optional field masking, sees a masked sample of
 * the source, and then runs the copy as a job or saves it as a task. All settings live in fields.
 * buildImportJob turns them into the job's single CollectionImportEntry whenever a task is
 * created, a job is run or a restored tab first gets its entry. Each constructor calls buildLayout
 * before any setSource or setTarget, because those methods update pickers and preview widgets that
 * buildLayout creates. Programmatic changes run with busy set, so only user edits reach markDirty
 * and add the asterisk to the tab title.
 */
package t3.utils.export.collectionimport;

import static org.eclipse.jface.resource.JFaceResources.getFontRegistry;
import static t3.eldanex.gui.AppWindow.getInstance;
import static t3.tasks.ui.TaskDialogs.confirmExecute;
import static t3.tasks.ui.ExecutionKind.JOB_EXECUTION;
import static app.task.ui.TaskKind.COLLECTION_IMPORT;
import static app.utils.AppFeature.IMPORT_FROM_ANOTHER_COLLECTION;
import static app.utils.AppFeature.TASKS;
import static app.utils.BundleInfo.checkFeature;
import static t3.utils.connman.Connection.styleCollectionName;
import static t3.utils.connman.Connection.styleDatabaseName;
import static app.utils.export.DocumentCopyMode.OVERWRITE_EXISTING;
import static t3.utils.gui.icons.IconLoader.load;
import static t3.utils.widgets.GridDataBuilder.createFill;
import static t3.utils.widgets.GridLayoutBuilder.newLayout;
import static t3.utils.widgets.GridLayoutBuilder.newLayoutWithPadding;
import static t3.utils.widgets.GridLayoutBuilder.newLayoutWithSpacing;
import static t3.utils.widgets.WidgetUtils.addSeparator;
import static t3.utils.widgets.WidgetUtils.isDisposedItem;
import static t3.utils.widgets.WidgetUtils.paintBorder;
import static t3.utils.widgets.WidgetUtils.runInUi;
import static t3.utils.widgets.WidgetUtils.runWith;
import static t3.utils.widgets.WidgetFactory.COMBO;
import static t3.utils.widgets.WidgetFactory.COMPACT_TOOLBAR;
import static t3.utils.widgets.WidgetFactory.TOOLBAR;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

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
import t3.tasks.ui.TaskEvents;
import t3.tasks.ui.TaskHost;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskSpec;
import app.task.ui.TaskViewConfigBuilder;
import app.utils.Disposable;
import app.utils.BundleInfo;
import app.utils.Persistable;
import app.utils.AppEvent;
import app.utils.ValueCallback;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionClosedListener;
import t3.utils.connman.ConnectionRegistry;
import app.utils.export.DescriptionSource;
import app.utils.export.DocumentCopyMode;
import app.utils.export.ImportJob;
import t3.utils.export.model.CollectionImportEntry;
import t3.utils.export.model.ImportEntry;
import t3.utils.export.model.ImportTarget;
import t3.utils.export.preview.OutputPreviewPanel;
import t3.utils.export.refs.CollectionRef;
import t3.utils.export.selection.dialog.PickMode;
import t3.utils.export.selection.dialog.SelectionDialog;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconName;
import t3.utils.pipeline.masking.context.MaskingContext;
import t3.utils.pipeline.masking.task.MaskingCallback;
import t3.utils.pipeline.masking.task.MaskingTask;
import t3.utils.sampling.documents.queries.SampleQuery;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import t3.utils.aq.tabs.AbstractDualConnectionTab;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.widgets.tabs.LayoutConfig;
import t3.utils.tree.BaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.widgets.GridDataBuilder;

/**
 * A tab with a source side and a target side, built by one of three entry points: create (from an
 * existing ImportJob), createFromConnection (target preselected) or the ImportState constructor
 * (restored session). Each of them ends up in the two-argument private constructor.
 */
public final class CollectionImportTab extends AbstractDualConnectionTab
    implements TaskHost, ValueCallback, Disposable, CloseConfirmable, Persistable {
  /**
   * Upper pane of the splitter, holding the source and target pickers, the insertion mode, the
   * masking section and the compact preview header.
   */
  protected Composite contentArea;
  /**
   * Vertical split with contentArea above and the full preview below. Maximizing contentArea hides
   * the lower pane.
   */
  protected SashForm splitter;
  /**
   * Holds the compact preview header that createPreviewHeader puts inside contentArea, not the
   * lower preview pane. restoreLayout and maximizePreview switch its height and visibility.
   */
  protected Composite previewPanel;
  private LayoutConfig tabHolder;
  /**
   * Set by the first user edit. Cleared when a task is saved and at the end of the non-restoring
   * constructors. It enables Save and gates onEvent.
   */
  private boolean unsavedChanges;
  private TaskSpec taskWizard;
  /**
   * The three source fields stay null until a source is chosen, and setSource always writes them
   * together. The target fields below follow the same rule through setTarget.
   */
  Connection sourceConnection;
  String sourceDatabase;
  String sourceCollection;
  Connection targetConnection;
  String targetDatabase;
  String targetCollection;
  /**
   * Must be non-null before buildLayout, because createInsertionModeSection reads its description
   * to select the combo entry.
   */
  DocumentCopyMode insertMode;
  Combo insertModeCombo;
  // While set, programmatic changes do not mark the tab as modified
  private boolean busy = true;
  private TargetSelector sourcePicker;
  private TargetSelector targetPicker;
  /**
   * Shows the masked sample rows that refreshPreview produces, or is cleared when there is no
   * source.
   */
  OutputPreviewPanel previewTable;
  private DescriptionSource sourceListener;
  private DescriptionSource targetListener;
  /**
   * Kept as fields so that removeClosedListener gets the same instance that addClosedListener got.
   * A new lambda on each call would not match the registered one.
   */
  private final ConnectionClosedListener targetChangeListener =
      connection -> onTargetChanged();
  private final ConnectionClosedListener sourceChangeListener =
      connection -> onSourceChanged();
  Label maskStatusLabel;
  /**
   * Starts as a default unit. It is replaced by the job's unit in the ImportJob constructor and by
   * the saved unit on restore.
   */
  MaskingItem maskingUnit = MaskingItem.create();
  /**
   * Stays null until the editor is first opened. Until then refreshPreview applies no editor
   * result and uses applyEmpty.
   */
  private MaskingEditor maskingDialog;
  private ImportJob importJob;
  /**
   * Target id read from saved state. buildImportJob falls back to it while targetConnection is
   * still null, so an entry built before the connection resolves still names its target.
   */
  private UUID targetConnectionId;
  /** The state a restored tab was built from, kept for a save before its connections are resolved. */
  private ImportState restoredState;
  /**
   * Written under "type" by saveState to mark which tab kind the state belongs to.
   */
  private static final String TAB_NAME = "CollectionImportTab";

  /**
   * initialize runs only after the constructor has finished, which includes building the layout.
   */
  public static CollectionImportTab create(
      Composite container,
      ManagedTabItem tab,
      TaskRecord runningTask,
      ImportJob importJob) {
    final CollectionImportTab tabContent = new CollectionImportTab(container, tab, runningTask, importJob);
    tabContent.initialize();
    return tabContent;
  }
  /**
   * Expects the job to hold at least one unit, the first being a CollectionImportEntry: an empty
   * list makes get(0) throw, and another entry type fails the cast.
   */
  private CollectionImportTab(Composite container, ManagedTabItem tab, TaskRecord runningTask, ImportJob importJob) {
    this(container, tab);
    this.importJob = importJob;
    ImportEntry entry = (ImportEntry) importJob.getUnits().get(0);
    this.insertMode = entry.getTarget().getCopyMode();
    ImportTarget target = entry.getTarget();
    this.insertMode = target.getCopyMode();
    this.maskingUnit = target.getMaskingUnit();
    // The layout must exist before the connection callbacks below, since setSource, setTarget and
    // refreshPreview update its widgets.
    buildLayout(tab, runningTask);
    final CollectionImportEntry collectionEntry = (CollectionImportEntry) entry;
    // Each callback sets busy around its own setSource or setTarget instead of relying on the
    // constructor's flag, so these programmatic changes never mark the tab dirty.
    connectBoth(collectionEntry.getSource().getConnectionId(), (Consumer<Connection>) sourceConnection -> {
          busy = true;
          CollectionRef source = collectionEntry.getSource();
          setSource(sourceConnection, source.getDatabase(), source.getCollection(), false);
          runInUi(this::refreshPreview);
          refreshView();
          busy = false;
        }, collectionEntry.getTarget().getConnectionId(), (Consumer<Connection>) targetConnection -> {
          busy = true;
          setTarget(targetConnection, target.getDatabase(), target.getCollection(), false);
          refreshView();
          busy = false;
        });
    // Registers the tab on the job's masking unit so that later edits reach onValue. The status
    // label then shows that unit's masked field count.
    bindMaskingUnit(maskingUnit);
    updateMaskStatus(this.maskingUnit.getSettings());
    // Setup may have changed fields, so the tab starts clean and starts accepting edits only from
    // here on.
    unsavedChanges = false;
    busy = false;
  }
  public static CollectionImportTab createFromConnection(final Composite container,
                                                         final ManagedTabItem tab,
                                                         final Connection connection,
                                                         final String db,
                                                         final String coll) {
    // Passes no running task, so the task builder gets null id, title and parent.
    final CollectionImportTab newTab = new CollectionImportTab(container, tab, null, connection, db, coll);
    newTab.initialize();
    return newTab;
  }
  private CollectionImportTab(final Composite container,
                              final ManagedTabItem tab,
                              final TaskRecord runningTask,
                              final Connection connection,
                              final String db,
                              final String coll) {
    this(container, tab);
    this.insertMode = OVERWRITE_EXISTING;
    buildLayout(tab, runningTask);
    // A target is preset only when the connection exists and both names are non-blank. For
    // example, db "shop" with coll "" presets nothing, because isNoneBlank rejects null, empty and
    // whitespace-only strings.
    if (connection != null && StringUtils.isNoneBlank(db, coll)) {
      setTarget(connection, db, coll, false);
    }
    bindMaskingUnit(maskingUnit);
    this.unsavedChanges = false;
    this.busy = false;
  }
  /**
   * Shared base for every path: it creates the LayoutConfig for the tab and an ImportJob with no
   * units, which ensureJob or createTask fill later.
   */
  private CollectionImportTab(final Composite container, final ManagedTabItem tab) {
    super(container, SWT.NONE,  null, null);
    tabHolder = new LayoutConfig(tab);
    importJob = new ImportJob(Collections.emptyList());
  }
  /**
   * Rebuilds a tab from saved state. The widgets come from the "parent" and "tabItem" entries of
   * param, and the task is looked up by the saved taskId and taskName. Connections are passed as
   * null, so the chained constructor presets no target.
   */
  CollectionImportTab(final ImportState state, final ParamBundle param) {
    this(
        (Composite) param.get("parent"),
        (ManagedTabItem) param.get("tabItem"),
        (TaskRecord) TaskRepository.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName")),
        null,
        null,
        null);
    // The chained constructor ended with busy false, so it is set again to keep the restore steps
    // from marking the tab dirty.
    busy = true;
    restoredState = state;
    // Reusing the saved job id keeps the job's identity across sessions; a state without one gets
    // a fresh random id.
    if (state.get("importJobId") != null) {
      importJob.setId((UUID) state.get("importJobId"));
    } else {
      importJob.setId(UUID.randomUUID());
    }
    // The job has no units yet, so ensureJob builds one from fields that are still mostly unset:
    // OVERWRITE_EXISTING as the mode and the default masking unit.
    ensureJob();
    restoreState(state);
    restoreMaskingUnit(state);
    // Connection ids are stored as strings. UUID.fromString throws IllegalArgumentException on a
    // malformed value.
    final String targetConnectionId = (String) state.get("target.connectionId");
    if (targetConnectionId != null) {
      // Stored before the callback runs, so buildImportJob and later saves know the target even if
      // the connection never resolves.
      this.targetConnectionId = UUID.fromString(targetConnectionId);
      withTarget(this.targetConnectionId, (Consumer<Connection>) targetConnection -> {
        busy = true;
        // The target is applied only when both names were saved, which matches saveTarget writing
        // them as a pair.
        if (state.get("targetDatabase") != null && state.get("targetCollection") != null) {
          setTarget(
              targetConnection, (String) state.get("targetDatabase"), (String) state.get("targetCollection"), false);
        }
        busy = false;
      });
    }
    final String sourceConnectionId = (String) state.get("source.connectionId");
    if (sourceConnectionId != null) {
      final UUID newSourceConnectionId = UUID.fromString(sourceConnectionId);
      withSource(newSourceConnectionId, (Consumer<Connection>) sourceConnection -> {
        busy = true;
        if (state.get("sourceDatabase") != null && state.get("sourceCollection") != null) {
          setSource(
              sourceConnection, (String) state.get("sourceDatabase"), (String) state.get("sourceCollection"), false);
          // The preview is loaded only after a source has been set.
          runInUi(this::refreshPreview);
        }
        busy = false;
      });
    }
    busy = false;
  }
  @Override
  public boolean allowsDetach() {
    // This tab always stays in its window and never offers detaching.
    return false;
  }
  @Override
  public void onChanged() {
    // Change notifications from outside go through markDirty, so they obey the same busy and
    // disposal checks.
    markDirty();
  }
  /**
   * Does nothing while busy or once the tab item is disposed. The first edit appends "*" once: a
   * title of "Import" becomes "Import*", and later edits leave it unchanged because unsavedChanges
   * is already true. Every accepted edit also refreshes the view, the preview and the masked field
   * count.
   */
  final void markDirty() {
    final ManagedTabItem tab = tabHolder.getTab();
    if (isDisposedItem(tab) || busy) {
      return;
    }
    if (!unsavedChanges) {
      unsavedChanges = true;
      tab.setText(tab.getText() + "*");
    }
    runInUi(this::refreshView);
    runInUi(this::refreshPreview);
    runWith(maskStatusLabel, () -> updateMaskStatus(this.maskingUnit.getSettings()));
  }
  /**
   * Result mapper for the task builder. It replaces the job's units with one entry built from the
   * current fields, resets the job when asked, and hands the TaskRecord importJob.copy() rather
   * than the tab's own job object.
   */
  private TaskRecord createTask(final String name, final boolean resetJob) {
    importJob.setUnits(Collections.singletonList(buildImportJob()));
    if (resetJob) {
      importJob.reset();
    }
    return new TaskRecord(name, importJob.copy());
  }
  /** Gives the job its one entry, as the tab's fields make it, while it has none. */
  private void ensureJob() {
    if (importJob.getUnits().isEmpty()) {
      importJob.setUnits(Collections.singletonList(buildImportJob()));
    }
  }
  /**
   * Assembles the entry from the fields. The target id comes from targetConnection when present,
   * otherwise from the saved targetConnectionId, for example on a restored tab whose connection
   * has not resolved yet. The source id is null when no source is set, and the masking unit
   * travels with the target.
   */
  final ImportEntry buildImportJob() {
    final UUID tid = this.targetConnection == null ? targetConnectionId : targetConnection.getId();
    final CollectionImportEntry ie = new CollectionImportEntry(
        new ImportTarget(tid, targetDatabase, targetCollection, insertMode).withMaskingUnit(maskingUnit),
        CollectionRef.of(sourceConnection != null ? sourceConnection.getId() : null, sourceDatabase, sourceCollection));
    return ie;
  }
  /**
   * Feeds the task builder's item list, and an empty list means ready to run. Each side adds at
   * most two messages: one for a missing or no-longer-registered connection and one for a missing
   * database or collection, so at most four in total.
   */
  private List validate() {
    final List validationMessages = new ArrayList<>();
    if (sourceConnection == null) {
      validationMessages.add("No source connection selected");
    } else if (ConnectionRegistry.getInstance().find(sourceConnection.getId()) == null) {
      validationMessages.add("The source connection set for this Import operation is "
                                 + "no longer saved in the Connection Manager. "
                                 + "Please select a valid MongoDB source connection.");
    }
    if (Strings.isNullOrEmpty(sourceDatabase) || Strings.isNullOrEmpty(sourceCollection)) {
      validationMessages.add("No source collection selected");
    }
    if (targetConnection == null) {
      validationMessages.add("No target connection selected");
    } else if (ConnectionRegistry.getInstance().find(targetConnection.getId()) == null) {
      validationMessages.add("The target connection set for this Import operation is "
                                 + "no longer saved in the Connection Manager. "
                                 + "Please select a valid MongoDB target connection.");
    }
    if (Strings.isNullOrEmpty(targetDatabase) || Strings.isNullOrEmpty(targetCollection)) {
      validationMessages.add("No target collection selected");
    }
    return validationMessages;
  }
  /**
   * Creates the task controller first and then the widgets, in order. previewPanel is only
   * assigned in createPreviewHeader, so restoreLayout, which dereferences it, must come after that
   * call.
   */
  private void buildLayout(final ManagedTabItem tab, final TaskRecord runningTask) {
    setLayout(newLayout().build());
    setLayoutData(createFill().setGrab(true, true).build());
    final UUID taskId = runningTask != null ? runningTask.getId() : null;
    final String taskName = runningTask != null ? runningTask.getName() : null;
    final UUID parentId = runningTask != null ? runningTask.getParentId() : null;
    taskWizard = new TaskBuilder()
                    .setTaskId(taskId)
                    .setTitle(taskName)
                    .setParentId(parentId)
                    .setKind(COLLECTION_IMPORT)
                    .setItemsFactory(this::validate)
                    .setShell(getShell())
                    .setResultMapper((BiFunction<String, Boolean, TaskRecord>) this::createTask)
                    .setResultHandler((Consumer<TaskRecord>) task -> {
                      if (!tab.isDisposed()) {
                        tab.setText(task.getName());
                      }
                      unsavedChanges = false;
                      refreshView();
                    })
                    .setOnStart(() -> {
                      if (!confirmExecute(getShell(), 1, JOB_EXECUTION)) {
                        return;
                      }
                      final boolean sourceConnected = sourceConnection != null && sourceConnection.isConnected();
                      final boolean targetConnected = targetConnection != null && targetConnection.isConnected();
                      if (!checkFeature(getShell(), IMPORT_FROM_ANOTHER_COLLECTION)) {
                        return;
                      }
                      if (sourceConnected && targetConnected) {
                        runImport(taskWizard.getTaskName());
                      } else {
                        connectBoth(getSourceId(), (Consumer<Connection>) sourceConnection -> {
                              busy = true;
                              setSource(sourceConnection, sourceDatabase, sourceCollection, false);
                              runInUi(this::refreshPreview);
                              refreshView();
                              busy = false;
                            }, getTargetId(), (Consumer<Connection>) targetConnection -> {
                              busy = true;
                              setTarget(targetConnection, targetDatabase, targetCollection, false);
                              refreshView();
                              busy = false;
                              runImport(taskWizard.getTaskName());
                            });
                      }
                    })
                    .setCanSave(() -> unsavedChanges)
                    .setConfirmer((Function<Boolean, Boolean>) this::onClose)
                    .setLayoutConfig(tabHolder)
                    .build();
    Composite controlsContainer = new Composite(this, SWT.NONE);
    controlsContainer.setLayoutData(createFill().setGrab(true, false).build());
    controlsContainer.setLayout(newLayoutWithSpacing().spacing(8, 5).build());
    new TaskViewConfigBuilder().build(controlsContainer, SWT.NONE, taskWizard);
    addSeparator(this);
    splitter = new SashForm(this, SWT.VERTICAL);
    splitter.setLayoutData(createFill().setGrab(true, true).build());
    contentArea = new Composite(splitter, SWT.NONE);
    contentArea.setLayout(newLayout().build());
    Composite body = new Composite(contentArea, SWT.NONE);
    body.setLayout(newLayoutWithSpacing().numColumns(2).equalWidth(true).spacing(8, 8).build());
    body.setLayoutData(createFill().setGrab(true, false).build());
    createSourceSection(body);
    createTargetSection(body);
    addSeparator(contentArea);
    createInsertionModeSection(contentArea);
    addSeparator(contentArea);
    createMaskingSection(contentArea);
    // The preview panel is added to the splitter after contentArea, so it becomes the lower pane.
    // The compact header then goes into contentArea below the masking section.
    createPreviewPanel(splitter);
    createPreviewHeader(contentArea);
    restoreLayout();
    // The even weights leave the pickers and the preview with equal height at the start.
    splitter.setWeights(new int[]{50, 50});
  }
  
  /**
   * Builds the job without resetting it, lets TaskUtils check its sources against the shell, then
   * hands it to the application window to run.
   */
  private void runImport(final String name) {
    final ImportJob j = createTask(name, false).getImportJob();
    TaskUtils.checkSources(getShell(), j.getUnits());
    getInstance().runJob(j, false);
  }
  /**
   * Shows the "Data masking" heading, a status label starting with the no-fields text, and a
   * toolbar button whose listener opens the masking editor.
   */
  private void createMaskingSection(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(newLayoutWithPadding().spacing(8, 8).build());
    container.setLayoutData(createFill().setGrab(true, true).build());
    Label label = new Label(container, SWT.NONE);
    label.setLayoutData(createFill().setGrab(false, false).build());
    label.setText("Data masking");
    label.setFont(getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    Composite maskingInfo = new Composite(container, SWT.NONE);
    maskingInfo.setLayout(newLayoutWithPadding().spacing(0, 0).build());
    maskingInfo.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());
    maskStatusLabel = new Label(maskingInfo, SWT.NONE);
    maskStatusLabel.setLayoutData(createFill().setGrab(true, false).build());
    maskStatusLabel.setText("There are currently no masked fields");
    ToolBar toolbar = (ToolBar) TOOLBAR.create(maskingInfo);
    toolbar.setLayout(newLayoutWithSpacing().spacing(0, 0).margins(10, 5).build());
    toolbar.setLayoutData(createFill().setGrab(true, false).build());
    final ToolItem maskingItem = new MaskingToolItem(this, toolbar, SWT.PUSH, container);
    maskingItem.setImage(load(IconName.DataMasking));
    maskingItem.setText("Open field masking editor");
    maskingItem.addSelectionListener(new OpenMaskingEditorListener(this));
    maskingItem.setEnabled(true);
  }
  /**
   * Logs a warning and returns when there is no masking unit. If the unit has no settings yet,
   * refreshPreview runs first. The editor is kept in maskingDialog so that later previews apply
   * its result.
   */
  final void openMaskingEditor() {
    if (maskingUnit == null) {
      Logger.warn("data masking unit is null");
      return;
    }
    if (this.maskingUnit.getSettings() == null) {
      refreshPreview();
    }
    this.maskingDialog = new MaskingEditor(getShell(), maskingUnit);
    this.maskingDialog.open();
  }
  /**
   * Updates the count only when masking is available. Null settings show a count of 0.
   */
  private void updateMaskStatus(final MaskingSettings s) {
    if (TaskUtils.isMaskingAvailable()) {
      int maskedCount = s == null ? 0 : s.getMaskedCount();
      TaskUtils.setCount(maskStatusLabel, maskedCount);
    }
  }
  /**
   * Maximizes the upper pane, which hides the lower preview, and shows the compact header at its
   * natural height (-1 is SWT.DEFAULT).
   */
  protected void maximizePreview() {
    splitter.setMaximizedControl(contentArea);
    ((GridData) previewPanel.getLayoutData()).heightHint = -1;
    previewPanel.setVisible(true);
    layout(true, true);
  }
  /**
   * Restores both panes and collapses the compact header to zero height and hides it. The GridData
   * cast relies on createPreviewHeader building the header's layout data.
   */
  protected void restoreLayout() {
    splitter.setMaximizedControl(null);
    ((GridData) previewPanel.getLayoutData()).heightHint = 0;
    previewPanel.setVisible(false);
    layout(true, true);
  }
  /**
   * Assigns previewPanel as a side effect. The header's mouse and button listeners get this tab so
   * they can switch the layout.
   */
  private void createPreviewHeader(Composite parent) {
    Composite container = previewPanel = new Composite(parent, SWT.NONE);
    container.setLayout(newLayout().padding(8, 8, 0, 8).build());
    container.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
    container.addMouseListener(new PreviewCollapseMouseListener(this));
    Composite composite = new Composite(container, SWT.BORDER);
    composite.setLayout(newLayout().numColumns(2).build());
    composite.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
    composite.addMouseListener(new PreviewHeaderMouseListener(this));
    Label previewLabel = new Label(composite, SWT.NONE);
    previewLabel.setText("Output preview");
    previewLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.CENTER).setGrab(true, false).build());
    previewLabel.addMouseListener(new PreviewLabelMouseListener(this));
    ToolBar tb = (ToolBar) COMPACT_TOOLBAR.create(composite);
    final ToolItem maskingItem = new ToolItem(tb, SWT.PUSH);
    maskingItem.setImage(load(IconName.CollapseUp));
    maskingItem.addSelectionListener(new CollapsePreviewListener(this));
  }
  
  /**
   * Lower splitter pane: a bordered body with a title row, whose bottom border is drawn by the
   * paint listener, over the OutputPreviewPanel.
   */
  private void createPreviewPanel(final Composite container) {
    Composite previewContainer = new Composite(container, SWT.NONE);
    previewContainer.setLayout(newLayout().padding(8, 8, 0, 8).build());
    previewContainer.setLayoutData(GridDataBuilder.create().setGrab(true, true).setAlignment(SWT.FILL, SWT.FILL).build());
    Composite previewBody = new Composite(previewContainer, SWT.BORDER);
    previewBody.setLayoutData(createFill().setGrab(true, true).build());
    previewBody.setLayout(newLayout().build());
    Composite header = new Composite(previewBody, SWT.NONE);
    header.setLayout(newLayout().numColumns(2).padding(0, 0, 0, 1).build());
    header.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
    header.addMouseListener(new ExpandPreviewMouseListener(this));
    header.addPaintListener(e -> paintBorder(e.gc, header, false, true, false, false));
    Label previewLabel = new Label(header, SWT.NONE);
    previewLabel.setText("Output preview");
    previewLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.CENTER).setGrab(true, false).build());
    previewLabel.addMouseListener(new ExpandPreviewLabelListener(this));
    ToolBar tb = (ToolBar) COMPACT_TOOLBAR.create(header);
    final ToolItem maskingItem = new ToolItem(tb, SWT.PUSH);
    maskingItem.setImage(load(IconName.ExpandDown));
    maskingItem.addSelectionListener(new ExpandPreviewListener(this));
    Composite content = new Composite(previewBody, SWT.NONE);
    content.setLayout(newLayoutWithSpacing().build());
    content.setLayoutData(createFill().setGrab(true, true).build());
    previewTable = new OutputPreviewPanel(content, SWT.NONE);
    previewTable.setLayoutData(createFill().setGrab(true, true).build());
  }
  /**
   * With no source the table is just cleared. Otherwise the method samples the source, applies the
   * current masking rules and loads the table in the background.
   */
  private void refreshPreview() {
    if (sourceConnection == null) {
      previewTable.clear();
      return;
    }
    // The sample query asks for 10 documents from the source collection.
    final SampleQuery query = new SampleQuery(sourceConnection, sourceDatabase, sourceCollection, 10);
    final MaskingContext sampleModel = new MaskingContext();
    MaskingSettings settings = this.maskingUnit.getSettings();
    List maskedFields = new ArrayList<>();
    // The masked fields stay empty when masking is unavailable or the unit has no settings, so the
    // preview shows unmasked data.
    if (TaskUtils.isMaskingAvailable() && settings != null) {
      maskedFields = settings.getFields();
    }
    MaskingRules pipeline = MaskingRules.create(sampleModel, maskedFields, new MaskingListener());
    // Without an editor, or when the editor has no result, the rules are built with applyEmpty.
    if (maskingDialog != null) {
      maskingDialog.getResult()
          .ifPresentOrElse(pipeline::apply, pipeline::applyEmpty);
    } else {
      pipeline.applyEmpty();
    }
    MaskingResult rules = pipeline.build();
    final MaskingTask task = new MaskingTask(query, rules);
    task.setCallback(new MaskingCallback(new PreviewRowsCallback(this, sampleModel)));
    // The table shows its loading state before the task starts on the common ForkJoinPool.
    // PreviewRowsCallback receives the rows together with sampleModel.
    previewTable.setLoading(true);
    CompletableFuture.runAsync(task);
  }
  private void createInsertionModeSection(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(newLayoutWithPadding().spacing(8, 8).margins(0, 5).build());
    container.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    Label label = new Label(container, SWT.NONE);
    label.setLayoutData(createFill().setGrab(true, false).build());
    label.setText("Insertion mode");
    label.setFont(getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    insertModeCombo = (Combo) COMBO.create(container);
    // Lists every DocumentCopyMode in declaration order, using its long description as the entry
    // text.
    insertModeCombo.setItems(EnumSet.allOf(DocumentCopyMode.class)
                                .stream().map(DocumentCopyMode::toLongDescription).toArray(String[]::new));
    insertModeCombo.setLayoutData(GridDataBuilder.create().build());
    // Selects the entry whose text matches insertMode. A text not found gives index -1, which
    // SWT's Combo.select ignores.
    insertModeCombo.select(insertModeCombo.indexOf(insertMode.toLongDescription()));
    insertModeCombo.addSelectionListener(new InsertionModeListener(this));
    setWidgetId(insertModeCombo, "comboMode");
  }
  /**
   * The picker takes three lambdas: a label supplier, a browse action through SelectionDialog, and
   * a handler for a list of tree nodes.
   */
  private void createSourceSection(final Composite container) {
    Composite sourceContainer = new Composite(container, SWT.NONE);
    sourceContainer.setLayout(newLayoutWithSpacing().build());
    sourceContainer.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    Label label = new Label(sourceContainer, SWT.NONE);
    label.setLayoutData(createFill().setGrab(true, false).build());
    label.setText("Source collection");
    label.setFont(getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    this.sourceListener = new SourceDescription(this);
    // Starts in change mode only when the held source connection is still registered.
    this.sourcePicker = new TargetSelector(
        sourceContainer,
        sourceConnection != null && ConnectionRegistry.getInstance().find(sourceConnection.getId()) != null
        ? ApplicableChangeKind.CHANGE_SOURCE
        : ApplicableChangeKind.SELECT_SOURCE,
        () -> {
          // Shows a placeholder until connection, database and collection are all set. Otherwise
          // it switches the picker to change mode and renders "server > database > collection".
          if (sourceConnection == null || sourceDatabase == null || sourceCollection == null) {
            return new StyledString("Select source collection");
          }
          sourcePicker.setChangeKind(ApplicableChangeKind.CHANGE_SOURCE);
          final StyledString styledString = new StyledString(sourceConnection.getServerInfo().getDisplayName());
          styledString.append(" > ");
          styledString.append(styleDatabaseName(sourceConnection, sourceDatabase));
          styledString.append(" > ");
          styledString.append(styleCollectionName(sourceConnection, sourceDatabase, sourceCollection));
          return styledString;
        }, () -> {
          // In SOURCE mode both references handed to the dialog are the current source.
          final SelectionDialog dialog = new SelectionDialog(
              getShell(),
              new CollectionRef(
                  sourceConnection == null ? null : sourceConnection.getId(),
                  sourceDatabase,
                  sourceCollection
              ),
              new CollectionRef(
                  sourceConnection == null ? null : sourceConnection.getId(),
                  sourceDatabase,
                  sourceCollection
              ),
              PickMode.SOURCE
          );
          dialog.setTitle("Import source");
          // Any result other than 0 leaves the source unchanged.
          if (dialog.open() != 0) {
            return;
          }
          final CollectionRef selection = dialog.getSelection();
          // The chosen id is resolved through the connection store, and selectSource marks the tab
          // dirty.
          selectSource(
              getInstance().getConnectionStore().findConnection(selection.getConnectionId(), true),
              selection.getDatabase(),
              selection.getCollection());
        },
        c -> {
          // Only a list with exactly one node is used; other counts are ignored without a message.
          // A single node that is not a collection shows an error.
          if (c.size() != 1) {
            return;
          }
          BaseNode o = (BaseNode) c.get(0);
          if (!(o instanceof CollectionNode)) {
            MessageBoxes.show(getShell(), "Invalid Import Source", "Selected source must be a collection node");
            return;
          }
          CollectionNode cn = (CollectionNode) o;
          selectSource(cn.getConnection(), cn.getDatabaseName(), o.getName());
        }
    );
    runWith(this.sourcePicker, () -> this.sourcePicker.setDescriptionSource(sourceListener));
  }
  /**
   * Mirrors the source section. The dialog gets the source as its first reference and the target,
   * identified by targetConnectionId, as its second.
   */
  private void createTargetSection(Composite container) {
    Composite targetContainer = new Composite(container, SWT.NONE);
    targetContainer.setLayout(newLayoutWithSpacing().build());
    targetContainer.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    Label label = new Label(targetContainer, SWT.NONE);
    label.setLayoutData(createFill().setGrab(true, false).build());
    label.setText("Target collection");
    label.setFont(getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    this.targetListener = new TargetDescription(this);
    this.targetPicker = new TargetSelector(
        targetContainer,
        targetConnection != null && ConnectionRegistry.getInstance().find(targetConnection.getId()) != null
        ? ApplicableChangeKind.CHANGE_TARGET
        : ApplicableChangeKind.SELECT_TARGET,
              () -> {
                 if (targetConnection == null || targetDatabase == null || targetCollection == null) {
                return new StyledString("Select target collection");
              }
              targetPicker.setChangeKind(ApplicableChangeKind.CHANGE_TARGET);
              final StyledString SS = new StyledString(targetConnection.getServerInfo().getDisplayName());
              SS.append(" > ");
              SS.append(styleDatabaseName(targetConnection, targetDatabase));
              SS.append(" > ");
              SS.append(styleCollectionName(targetConnection, targetDatabase, targetCollection));
              return SS;
            }, () -> {
      final SelectionDialog dialog = new SelectionDialog(
          getShell(),
          new CollectionRef(
              sourceConnection == null ? null : sourceConnection.getId(),
              sourceDatabase,
              sourceCollection
          ),
          new CollectionRef(
              targetConnectionId,
              targetDatabase,
              targetCollection
          ),
          PickMode.TARGET
      );
      dialog.setTitle("Import target");
      if (dialog.open() != 0) {
        return;
      }
      final CollectionRef selection = dialog.getSelection();
      selectTarget(getInstance().getConnectionStore().findConnection(selection.getConnectionId(), true),
                   selection.getDatabase(),
                   selection.getCollection());
    }, c -> {
      if (c.size() != 1) {
        return;
      }
      BaseNode o = (BaseNode) c.get(0);
      if (!(o instanceof CollectionNode)) {
        MessageBoxes.show(getShell(), "Invalid Import Target", "Selected target must be a collection node");
        return;
      }
      CollectionNode cn = (CollectionNode) o;
      selectTarget(cn.getConnection(), cn.getDatabaseName(), o.getName());
    });
    runWith(this.targetPicker, () -> this.targetPicker.setDescriptionSource(targetListener));
  }
  /**
   * Refuses a source equal to the target in connection, database and collection, and in that case
   * shows a message and leaves all fields unchanged. Example: same connection object, database "a"
   * and collection "b" on both sides is rejected.
   */
  private void setSource(final Connection connection, final String db, final String coll, boolean markDirty) {
    if (connection != null && connection.equals(targetConnection)
        && db != null && db.equals(targetDatabase)
        && coll.equals(targetCollection)) {
      MessageBoxes.show(
          getShell(),
          "Invalid import source",
          "The source of a collection import cannot be the same as the target."
      );
      return;
    }
    // The listener is taken off the old connection before the fields change, so only the newly
    // held connection can call back.
    detachSourceListener();
    setSourceConnection(connection);
    if (connection != null) {
      setSourceId(connection.getId());
    }
    this.sourceConnection = connection;
    this.sourceDatabase = db;
    this.sourceCollection = coll;
    attachSourceListener();
    runWith(this.sourcePicker, () -> {
      this.sourcePicker.setDescriptionSource(sourceListener);
      // The picker stays in select mode until connection, database and collection are all set.
      if (connection == null || db == null || coll == null) {
        this.sourcePicker.setChangeKind(ApplicableChangeKind.SELECT_SOURCE);
      } else {
        this.sourcePicker.setChangeKind(ApplicableChangeKind.CHANGE_SOURCE);
      }
    });
    // Only user selections pass true. They mark the tab dirty and reset the masking unit, so
    // fields masked for the previous source are dropped.
    if (markDirty) {
      markDirty();
      this.maskingUnit.reset();
    }
    refreshView();
  }
  private void selectSource(final Connection connection, final String db, final String coll) {
    setSource(connection, db, coll, true);
  }
  /**
   * Same equality rule as setSource, mirrored. Unlike setSource it leaves the masking unit alone,
   * and it defers the picker update and view refresh to runInUi.
   */
  private void setTarget(final Connection connection, final String db, final String coll, boolean markDirty) {
    if (connection != null && connection.equals(sourceConnection)
        && db.equals(sourceDatabase)
        && coll.equals(sourceCollection)) {
      MessageBoxes.show(
          getShell(),
          "Invalid import target",
          "The target of a collection import cannot be the same as the source."
      );
      return;
    }
    detachTargetListener();
    setTargetConnection(connection);
    if (connection != null) {
      setTargetId(connection.getId());
    }
    this.targetConnection = connection;
    this.targetDatabase = db;
    this.targetCollection = coll;
    attachTargetListener();
    if (markDirty) {
      markDirty();
    }
    runInUi( () -> {
      this.targetPicker.setDescriptionSource(targetListener);
      if (connection == null || db == null || coll == null) {
        this.targetPicker.setChangeKind(ApplicableChangeKind.SELECT_TARGET);
      } else {
        this.targetPicker.setChangeKind(ApplicableChangeKind.CHANGE_TARGET);
      }
      refreshView();
    });
  }
  private void selectTarget(final Connection connection, final String db, final String coll) {
    setTarget(connection, db, coll, true);
  }
  /**
   * Runs when the target connection reports closing. It only stops listening; the fields still
   * hold the connection.
   */
  private void onTargetChanged() {
    if (isDisposed()) {
      return;
    }
    detachTargetListener();
  }
  /**
   * Same as onTargetChanged, for the source connection.
   */
  private void onSourceChanged() {
    if (isDisposed()) {
      return;
    }
    detachSourceListener();
  }
  /**
   * Registers only when a target connection is held. Each attach is preceded by a detach on the
   * old connection in setTarget.
   */
  private void attachTargetListener() {
    if (targetConnection != null && targetChangeListener != null) {
      targetConnection.addClosedListener(targetChangeListener);
    }
  }
  private void attachSourceListener() {
    if (sourceConnection != null && sourceChangeListener != null) {
      sourceConnection.addClosedListener(sourceChangeListener);
    }
  }
  private void detachTargetListener() {
    if (targetConnection != null && targetChangeListener != null) {
      targetConnection.removeClosedListener(targetChangeListener);
    }
  }
  private void detachSourceListener() {
    if (sourceConnection != null && sourceChangeListener != null) {
      sourceConnection.removeClosedListener(sourceChangeListener);
    }
  }
  /**
   * Called by the masking unit bound in bindMaskingUnit. It reloads the preview with the new rules
   * and marks the tab dirty.
   */
  @Override
  public void onValue(final Object value) {
    refreshPreview();
    markDirty();
  }
  /**
   * Registers this tab on the unit and removes it again when the tab is disposed, so the unit
   * keeps no listener pointing to a dead widget.
   */
  private void bindMaskingUnit(final MaskingItem masker) {
    masker.addListener(this);
    addDisposeListener(event -> masker.removeListener(this));
  }
  @Override
  public void onEvent(final AppEvent request) {
    if (unsavedChanges && BundleInfo.hasFeature(TASKS)) {
      TaskEvents.handle(this, request, taskWizard);
    }
  }
  @Override
  public boolean onClose(final boolean forceClose) {
    if (!forceClose && !isSafeToClose()) {
      return false;
    }
    tabHolder.getTab().dispose();
    return true;
  }
  /**
   * Only the unsaved flag is restored here. A missing value leaves it false.
   */
  private void restoreState(final ImportState state) {
    Boolean unsaved = (Boolean) state.get("unsavedChanges");
    if (unsaved == null) {
      return;
    }
    unsavedChanges = unsaved;
  }
  @Override
  public TaskSpec getTaskWizard() {
    return taskWizard;
  }
  /**
   * Writes the dirty flag, the type, the task name and id when present, the source and target
   * names, connection info and the masking unit.
   */
  public ImportState saveState() {
    ImportState state = new ImportState();
    saveUnsaved(state);
    state.put("type", TAB_NAME);
    if (taskWizard.getTaskName() != null) {
      state.put("taskName", taskWizard.getTaskName());
    }
    if (taskWizard.getTaskId() != null) {
      state.put("taskId", taskWizard.getTaskId());
    }
    saveSource(state);
    saveTarget(state);
    saveConnectionInfo((SettingsMap) state);
    saveMaskingUnit(state);
    // A restored tab not shown yet has resolved neither connection: it keeps its saved source and target.
    if (restoredState != null && getSourceConnection() == null && getTargetConnection() == null) {
      // putIfAbsent keeps every value this save has already written and copies only the keys it
      // lacks, such as the saved database and collection names the unresolved tab still holds as
      // null.
      restoredState.forEach(state::putIfAbsent);
    }
    return state;
  }
  private void saveMaskingUnit(final ImportState state) {
    // The masking unit is stored as a map under "dmUnit", which restoreMaskingUnit reads back.
    state.put("dmUnit", maskingUnit.toMap());
  }
  /**
   * If the saved map cannot be read, the error is logged and the current unit stays in place. The
   * status label is updated in either case.
   */
  private void restoreMaskingUnit(final ImportState state) {
    try {
      maskingUnit = MaskingItem.fromMap(
          (Map) state.get("dmUnit")
      );
      bindMaskingUnit(maskingUnit);
    } catch (Exception e) {
      Logger.error(e);
    }
    updateMaskStatus(this.maskingUnit.getSettings());
  }
  private void saveTarget(ImportState state) {
    // Names are written only as a pair, matching the restore constructor, which applies a target
    // only when both are present.
    if (targetDatabase != null && targetCollection != null) {
      state.put("targetDatabase", targetDatabase);
      state.put("targetCollection", targetCollection);
    }
  }
  private void saveUnsaved(ImportState state) {
    state.put("unsavedChanges", unsavedChanges);
  }
  private void saveSource(ImportState state) {
    // Same pairing rule as saveTarget, for the source.
    if (sourceDatabase != null && sourceCollection != null) {
      state.put("sourceDatabase", sourceDatabase);
      state.put("sourceCollection", sourceCollection);
    }
  }
  @Override
  public SettingsMap toState() {
    // Persistence goes through saveState, so both entry points produce the same state.
    return saveState();
  }
}
