package app.task.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.eldanex.gui.AppWindow;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.widgets.tabs.LayoutConfig;

/**
 * The task side of a job's tab: the task it was saved as (if any) and what the tab hands in to
 * check, build, save and run the job. Made by {@link TaskBuilder}; a {@link TaskEditor} shows its
 * buttons.
 */
public class TaskSpec {

    /** The specs of the open tabs, to find the tab of a saved task. */
    private static final Set<TaskSpec> LIVE = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Not final: saveAs sets it and forgetTask clears it. Null means the job is not saved as any
     * task.
     */
    private UUID taskId;
    private final UUID parentId;
    private String title;
    private final TaskKind kind;
    private final Supplier canRun;
    private final Supplier startSupplier;
    private final Supplier canSave;
    private final Supplier stopSupplier;
    private final Supplier itemsFactory;
    private final Supplier canLoad;
    private final Supplier canDelete;
    private Shell shell;
    private final BiFunction resultMapper;
    private final Function validator;
    private final Consumer resultHandler;
    private final Runnable onStart;
    private final Runnable onCancel;
    private final Supplier hidden;
    private final LayoutConfig layoutConfig;
    private final Function confirmer;
    private final Runnable onDone;
    private final Runnable onFinish;
    private final Runnable onError;
    private final List<TaskEditor> editors = new ArrayList<>();

    public TaskSpec(UUID taskId, UUID parentId, String title, TaskKind kind, Supplier canRun, Supplier startSupplier, Supplier canSave,
            Supplier stopSupplier, Supplier itemsFactory, Supplier canLoad, Supplier canDelete, Shell shell, BiFunction resultMapper,
            Function validator, Consumer resultHandler, Runnable onStart, Runnable onCancel, Supplier hidden, LayoutConfig layoutConfig,
            Function confirmer, Runnable onDone, Runnable onFinish, Runnable onError) {
        this.taskId = taskId;
        this.parentId = parentId;
        this.title = title;
        this.kind = kind;
        this.canRun = canRun;
        this.startSupplier = startSupplier;
        this.canSave = canSave;
        this.stopSupplier = stopSupplier;
        this.itemsFactory = itemsFactory;
        this.canLoad = canLoad;
        this.canDelete = canDelete;
        this.shell = shell;
        this.resultMapper = resultMapper;
        this.validator = validator;
        this.resultHandler = resultHandler;
        this.onStart = onStart;
        this.onCancel = onCancel;
        this.hidden = hidden;
        this.layoutConfig = layoutConfig;
        this.confirmer = confirmer;
        this.onDone = onDone;
        this.onFinish = onFinish;
        this.onError = onError;
        // A weak set, so a spec that nothing else holds drops out without being removed.
        // WeakHashMap is not thread-safe, so every use of LIVE locks on it.
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    /** The spec of the open tab of that saved task, {@code null} when none is open. */
    public static TaskSpec find(UUID taskId) {
        synchronized (LIVE) {
            for (TaskSpec spec : LIVE) {
                // A null id never matches. A spec whose tab is gone is skipped even while the weak
                // set still holds it.
                if (taskId != null && taskId.equals(spec.taskId) && !spec.isTabClosed()) {
                    return spec;
                }
            }
        }
        return null;
    }

    private boolean isTabClosed() {
        // A spec made without a layout config never counts as closed.
        return layoutConfig != null && (layoutConfig.getTab() == null || layoutConfig.getTab().isDisposed());
    }

    void addEditor(TaskEditor editor) {
        editors.add(editor);
    }

    public UUID getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return title;
    }

    public TaskKind getKind() {
        return kind;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    /** The tab item of the job, {@code null} when the spec was made without one. */
    public ManagedTabItem getTab() {
        return layoutConfig == null ? null : layoutConfig.getTab();
    }

    public boolean canSave() {
        // A null or non-Boolean answer from the supplier counts as false.
        return Boolean.TRUE.equals(canSave.get());
    }

    public boolean canRun() {
        return Boolean.TRUE.equals(canRun.get());
    }

    /** The task as the tab's settings make it now, not saved. */
    public TaskRecord getCurrentTask() {
        TaskRecord task = build(title, false);
        task.setType(kind);
        return task;
    }

    /** "Save as task": saves the job as a new task under a name the user gives. */
    public void save() {
        if (!BundleInfo.checkFeature(shell, AppFeature.TASKS) || !checkProblems("Save as task")) {
            return;
        }
        InputDialog dialog = new InputDialog(shell, "Save as task", "Name of the task:", title == null ? "" : title,
                text -> text.isBlank() ? "Please enter a name." : validator == null ? null : (String) validator.apply(text));
        if (dialog.open() != Window.OK) {
            return;
        }
        // Always a fresh id with the current task as parent, so "Save as task" never overwrites a
        // saved task.
        saveAs(dialog.getValue().trim(), UUID.randomUUID(), taskId);
        if (new TaskSavedDialog(shell).open() == IDialogConstants.OK_ID) {
            TasksView.open(AppWindow.getInstance());
        }
    }

    /** "Save task": saves the job over the task it was saved as, or as a new one when there is none. */
    public void proceed() {
        if (taskId == null) {
            save();
        } else if (BundleInfo.checkFeature(shell, AppFeature.TASKS) && checkProblems("Save task")) {
            // Keeps the task's own id and parent, so this overwrites the saved task.
            saveAs(title, taskId, parentId);
        }
    }

    /**
     * Saves the job as the task of that id and name, with the tab's saved state (which the tab
     * writes with the new id and name), keeping the schedule and last run of a task saved under
     * the id before.
     */
    TaskRecord saveAs(String name, UUID id, UUID parent) {
        // Set before build and the result handler run, so the tab writes its state under the new
        // id and name.
        title = name;
        taskId = id;
        TaskRecord task = build(name, true);
        task.setId(id);
        task.setName(name);
        task.setParentId(parent);
        task.setType(kind);
        // the tab takes the task as saved first, so its state is kept without unsaved changes
        if (resultHandler != null) {
            resultHandler.accept(task);
        }
        ManagedTabItem tab = getTab();
        if (tab != null && !tab.isDisposed() && tab.getContent() != null) {
            task.setState(tab.getContent().getState());
        }
        // Schedule and last run are set in the Tasks tab, not in the job's tab, so they are taken
        // from the stored task.
        TaskRecord before = TaskRepository.getInstance().find(id, null);
        if (before != null) {
            task.setSchedule(before.getSchedule());
            task.setLastRun(before.getLastRun());
        }
        TaskRepository.getInstance().save(task);
        editors.forEach(TaskEditor::refresh);
        return task;
    }

    /** The task was removed: the job is no longer saved as any task. */
    public void forgetTask() {
        taskId = null;
        refresh();
    }

    /** Shows the task's name and the saving the tab allows now in the task's buttons. */
    public void refresh() {
        editors.forEach(TaskEditor::refresh);
    }

    /** Runs the job, when the tab allows it and its settings have no problems. */
    public void run() {
        if (canRun() && checkProblems("Run") && onStart != null) {
            onStart.run();
        }
    }

    private TaskRecord build(String name, boolean resetJob) {
        // A null mapper, or a result that is not a TaskRecord, gives a bare record that has only
        // the name.
        Object task = resultMapper == null ? null : resultMapper.apply(name, resetJob);
        return task instanceof TaskRecord ? (TaskRecord) task : new TaskRecord(name);
    }

    /** Shows the problems of the job's settings; true when there are none. */
    private boolean checkProblems(String action) {
        // No problem factory, a null list or an empty list all mean there are no problems.
        List<?> problems = itemsFactory == null ? null : (List<?>) itemsFactory.get();
        if (problems == null || problems.isEmpty()) {
            return true;
        }
        StringBuilder text = new StringBuilder();
        // One bullet line per problem, written with its toString.
        problems.forEach(problem -> text.append("\u2022 ").append(problem).append('\n'));
        MessageDialog.openError(shell, action, "Please correct these first:\n\n" + text);
        return false;
    }
}
