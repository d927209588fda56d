/*
 * Lists the repository's saved tasks in a table, filtered by the chosen kind, above a TaskPanel
 * that edits the chosen task's schedule. Repository changes and changeKind lead to apply, which
 * rebuilds the table and keeps the panel on the same task by id. Selecting a row goes through
 * load, which guards unsaved panel edits. Open, Run Now and double-click hand the task to the
 * static openTask and runTask, which need no view and can also be called from elsewhere.
 */
package app.task.ui;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.eldanex.gui.AppWindow;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.settings.TabView;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.WidgetUtils;

/**
 * The Tasks tab: the saved tasks, of all kinds or one, with the schedule of the chosen one. A
 * task opens in the tab of its job (to edit it), runs now or on its schedule, or is deleted.
 */
public class TasksView extends ApplyHost implements TabView {

    /**
     * Minute precision for the Next run and Last run columns; format turns a null time into an
     * empty cell.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final TasksTab tab;
    private final TableViewer table;
    private final TaskPanel panel;
    /**
     * Queues apply through WidgetUtils.runAsync on this view instead of running it inside the
     * repository's notification; apply returns at once if the view has been disposed by the time
     * it runs.
     */
    private final Runnable repositoryListener = () -> WidgetUtils.runAsync(this, this::apply);
    /**
     * The kind shown in the table; null shows every kind.
     */
    private TaskKind kind;

    public TasksView(TasksTab tab, ParamBundle context) {
        super((Composite) context.get("parent"), SWT.NONE);
        this.tab = tab;
        setLayout(new GridLayout(1, false));

        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Six columns hold the whole bar in one row: the label, the kind selector and the four
        // buttons.
        bar.setLayout(new GridLayout(6, false));
        new Label(bar, SWT.NONE).setText("Show:");
        kindSelector = new Selector(bar);
        kindSelector.combo.addSelectionListener(new ApplyDataListener(this));
        Button reload = button(bar, "Refresh");
        // Only Refresh grabs the spare width, which pushes Open, Run Now and Delete towards the
        // right end of the bar.
        reload.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        reload.addSelectionListener(new ApplyListener(this));
        // selected is empty when no row is chosen, so these buttons then do nothing.
        button(bar, "Open").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selected().ifPresent(TasksView::openTask)));
        button(bar, "Run Now").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selected().ifPresent(TasksView::runTask)));
        button(bar, "Delete").addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selected().ifPresent(this::delete)));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table = new TableViewer(sash, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        table.getTable().setHeaderVisible(true);
        table.getTable().setLinesVisible(true);
        column("Name", 180, task -> task.getName());
        column("Kind", 120, task -> task.getType() == null ? "" : task.getType().toString());
        column("Schedule", 220, task -> task.getSchedule().describe());
        // The next run is worked out from the current time whenever the label is made, not stored
        // with the task.
        column("Next run", 130, task -> format(task.getSchedule().nextRun(LocalDateTime.now())));
        // The last run is stored as an Instant and shown in the system's time zone.
        column("Last run", 130, task -> task.getLastRun() == null ? "" : format(LocalDateTime.ofInstant(task.getLastRun(), ZoneId.systemDefault())));
        table.setContentProvider(ArrayContentProvider.getInstance());
        // The panel's run action runs the panel's task, which can differ from the table's
        // selection while load is asking about unsaved edits.
        panel = new TaskPanel(sash, this::runChosen);
        // Table and panel start with equal heights.
        sash.setWeights(1, 1);

        // Also fires when apply or load restore a selection by program; load returns early for the
        // task already in the panel, so that causes no reload and no dialog.
        table.addSelectionChangedListener(event -> load(selected().orElse(null)));
        // Default selection (double-click or Enter on a row) opens the task, as the Open button
        // does.
        table.getTable().addListener(SWT.DefaultSelection, e -> selected().ifPresent(TasksView::openTask));
        TaskRepository.getInstance().addListener(repositoryListener);
        // The repository keeps its listeners, so this one is removed when the view is disposed.
        addDisposeListener(e -> TaskRepository.getInstance().removeListener(repositoryListener));
        apply();
    }

    /** Opens the Tasks tab, or brings it to front; only under a licence that has tasks. */
    public static void open(AppWindow window) {
        // Without the tasks feature checkFeature returns false and no tab opens.
        if (!BundleInfo.checkFeature(window.getShellInstance(), AppFeature.TASKS)) {
            return;
        }
        // Only one Tasks tab is kept: an open one is selected and its tab manager made active
        // instead of adding a second.
        ManagedTabItem open = window.findTabItem(item -> item.getContent() instanceof TasksView);
        if (open != null) {
            open.getFolder().getManager().selectItem(open);
            window.activateTabManager(open.getFolder().getManager());
            return;
        }
        // A new tab goes at the end of the active folder of the active tab manager.
        TabManager manager = window.getActiveTabManager();
        TabFolderEx folder = manager.getActiveFolder();
        ManagedTabItem item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        // The TasksTab builds the view from these parameters; "parent" becomes the view's parent
        // composite.
        item.setControl(new TasksTab().createView(new ParamBundle("appWindow", window, "parent", folder, "tabItem", item)));
        item.setText("Tasks");
        manager.selectItem(item);
    }

    /** Brings the tab of the task's job to front, or opens it from the task; null when it can't. */
    public static TaskSpec openTask(TaskRecord task) {
        // find skips specs whose tab is disposed; a spec made without a tab has no tab to bring
        // forward, so it falls through to opening a new one.
        TaskSpec open = TaskSpec.find(task.getId());
        if (open != null && open.getTab() != null) {
            open.getTab().getFolder().getManager().selectItem(open.getTab());
            open.getTab().getContent().onActivated(); // a tab restored but not yet shown opens its connections now
            return open;
        }
        AppWindow window = AppWindow.getInstance();
        TabManager manager = window.getActiveTabManager();
        TabFolderEx folder = manager.getActiveFolder();
        ManagedTabItem item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        ParamBundle params = new ParamBundle("appWindow", window, "parent", folder, "tabItem", item);
        // The tab content is rebuilt from the task's saved state; when findContent returns null
        // the empty tab item is disposed again before the error shows.
        TabContentComposite content = (TabContentComposite) ReadyAware.findContent(TabContentComposite.class, task.getState(), params);
        if (content == null) {
            item.dispose();
            MessageDialog.openError(window.getShellInstance(), "Open task", "The task \u201c" + task.getName() + "\u201d could not be opened.");
            return null;
        }
        item.setControl(content);
        item.setText(task.getName());
        manager.selectItem(item);
        // selecting by program sends no selection event: the tab's waiting work (opening its connections) runs now
        content.onActivated();
        // Looked up again because the rebuilt content registers a TaskSpec when it makes one; null
        // when no spec with this id was made.
        return TaskSpec.find(task.getId());
    }

    /** Runs the task in the tab of its job (opened when it is not open); the run is noted when its job starts. */
    public static void runTask(TaskRecord task) {
        // Nothing runs when the tab could not be opened.
        TaskSpec spec = openTask(task);
        if (spec != null) {
            // The second action stamps the current time as the task's last run and saves the
            // record; runNoted decides when it is called.
            t3.tasks.ui.TaskDialogs.runNoted(spec::run, () -> {
                task.setLastRun(java.time.Instant.now());
                TaskRepository.getInstance().save(task);
            });
        }
    }

    private void runChosen() {
        runTask(panel.getTask());
    }

    @Override
    void changeKind(TaskKind kind) {
        this.kind = kind;
        apply();
    }

    @Override
    void apply() {
        if (isDisposed()) {
            return;
        }
        List<TaskRecord> shown = new ArrayList<>();
        for (TaskRecord task : TaskRepository.getInstance().getAll()) {
            if (kind == null || kind == task.getType()) {
                shown.add(task);
            }
        }
        // Remembered before setInput, because the new list may hold different record objects for
        // the same task; the match below is by id.
        TaskRecord current = panel.getTask();
        table.setInput(shown);
        TaskRecord again = current == null ? null : shown.stream().filter(t -> t.getId().equals(current.getId())).findFirst().orElse(null);
        if (again != null) {
            table.setSelection(new StructuredSelection(again));
            // A panel with unsaved edits keeps its own copy, so a refresh never drops schedule
            // changes the user has not saved.
            if (!panel.isDirty()) {
                panel.setTask(again);
            }
        } else {
            // The panel's task is not in the shown list any more (deleted, or filtered out by
            // kind), so the panel is cleared.
            panel.setTask(null);
        }
    }

    @Override
    public SettingsMap getState() {
        // The view's saved state is the TasksTab it was made by.
        return tab;
    }

    /** Shows the task's schedule, asking first what to do with schedule changes not saved. */
    private void load(TaskRecord task) {
        TaskRecord current = panel.getTask();
        // Null comes when the selection is cleared; the same id means the selection was only
        // restored, by apply or by the branch below.
        if (task == null || current != null && current.getId().equals(task.getId())) {
            return;
        }
        if (panel.isDirty()) {
            UnsavedChangesDialog dialog = new UnsavedChangesDialog(getShell());
            dialog.open();
            TaskChoice choice = dialog.getChosenTask();
            // SAVE writes the panel's changes before switching; DISCARD switches and drops them.
            if (choice == TaskChoice.SAVE) {
                panel.save();
            } else if (choice != TaskChoice.DISCARD) {
                // Any other choice, such as closing the dialog, puts the selection back on the
                // panel's task and keeps its edits; the selection event this fires returns early
                // above.
                table.setSelection(new StructuredSelection(current));
                return;
            }
        }
        panel.setTask(task);
    }

    private void delete(TaskRecord task) {
        if (MessageDialog.openConfirm(getShell(), "Delete task", "Delete the task \u201c" + task.getName() + "\u201d?")) {
            // The panel is cleared first so it holds no record of the task being removed.
            panel.setTask(null);
            TaskRepository.getInstance().delete(task.getId());
            // Announced only after the repository has deleted the task.
            t3.tasks.ui.TaskEvents.taskRemoved(task.getId());
        }
    }

    private java.util.Optional<TaskRecord> selected() {
        // The table allows a single selection, so the first element is all of it; empty when no
        // row is chosen.
        return java.util.Optional.ofNullable((TaskRecord) ((IStructuredSelection) table.getSelection()).getFirstElement());
    }

    /**
     * Each column's cell text is the function applied to the row's TaskRecord.
     */
    private void column(String title, int width, java.util.function.Function<TaskRecord, String> text) {
        TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((TaskRecord) element);
            }
        });
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private static String format(LocalDateTime time) {
        return time == null ? "" : time.format(SHOWN);
    }
}
