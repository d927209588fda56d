/*
 * Edits a task's schedule in a five-column grid and keeps a TaskSchedule, edited, that is read
 * back from the widgets on each refresh. setTask loads the saved schedule into the widgets under
 * the loading flag and then calls refresh once. refresh re-reads edited, enables the fields of the
 * chosen mode, and compares edited with the saved schedule to enable Save. save stores a copy of
 * edited in the task and the repository, and the next-run label is computed from edited, so it
 * reflects changes not yet saved.
 */
package app.task.ui;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.task.TaskAction;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.tasks.TaskSchedule;

/**
 * The schedule of the task chosen in the tasks view: run once at a date and time, or repeat every
 * so many minutes, hours or days on chosen weekdays; with the next run it gives, and buttons to
 * save the schedule and to run the task now.
 */
public class TaskPanel extends Composite {

    /**
     * A 24-hour date and time without seconds, used for both the next run and the last run.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private TaskRecord task;
    /**
     * Replaced on each refresh by read(); isDirty and the next-run label both use it.
     */
    private TaskSchedule edited = new TaskSchedule();
    /**
     * True while setTask fills the widgets. setText on the Text fires its modify listener, and
     * without this flag refresh would read a half-loaded mix into edited.
     */
    private boolean loading;
    private final Label heading;
    private final Button onceToggle;
    private final DateTime onceDate;
    private final DateTime onceTime;
    private final Button repeatToggle;
    private final Text every;
    private final Combo unit;
    private final DateTime fromTime;
    private final DateTime toTime;
    private final WeekdayBar days;
    private final Label nextRun;
    private final Button saveButton;
    private final Button runButton;

    public TaskPanel(Composite parent, TaskAction runAction) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(5, false));
        heading = new Label(this, SWT.NONE);
        heading.setLayoutData(span(new GridData(SWT.FILL, SWT.CENTER, true, false), 5));

        onceToggle = new Button(this, SWT.CHECK);
        onceToggle.setText("Run once on");
        onceDate = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        onceTime = new DateTime(this, SWT.TIME | SWT.SHORT | SWT.BORDER);
        // An empty spacer spanning the last two columns completes the row of the five-column grid.
        new Label(this, SWT.NONE).setLayoutData(span(new GridData(), 2));

        repeatToggle = new Button(this, SWT.CHECK);
        repeatToggle.setText("Repeat every");
        every = new Text(this, SWT.BORDER);
        every.setLayoutData(new GridData(40, SWT.DEFAULT));
        unit = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        unit.setItems("minutes", "hours", "days");
        new Label(this, SWT.NONE).setLayoutData(span(new GridData(), 2));

        new Label(this, SWT.NONE).setText("    from");
        fromTime = new DateTime(this, SWT.TIME | SWT.SHORT | SWT.BORDER);
        new Label(this, SWT.NONE).setText("to");
        toTime = new DateTime(this, SWT.TIME | SWT.SHORT | SWT.BORDER);
        new Label(this, SWT.NONE);

        new Label(this, SWT.NONE).setText("    on");
        days = new WeekdayBar(this, SWT.NONE, this::refresh);
        days.setLayoutData(span(new GridData(SWT.LEFT, SWT.CENTER, false, false), 4));

        nextRun = new Label(this, SWT.WRAP);
        nextRun.setLayoutData(span(new GridData(SWT.FILL, SWT.CENTER, true, false), 5));

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(span(new GridData(SWT.LEFT, SWT.CENTER, false, false), 5));
        buttons.setLayout(new GridLayout(2, true));
        saveButton = new Button(buttons, SWT.PUSH);
        saveButton.setText("Save Schedule");
        saveButton.addSelectionListener(new RunnableActionListener(this, this::save));
        runButton = new Button(buttons, SWT.PUSH);
        runButton.setText("Run Now");
        runButton.addSelectionListener(new ExecuteThenRefreshListener(this, runAction));

        onceToggle.addSelectionListener(new ModeSelectListener(this, onceToggle, onceDate, repeatToggle, every, unit, fromTime, toTime,
                () -> onceTime.setEnabled(onceToggle.getSelection())));
        // Choosing repeat clears run once, and read also drops repeat while once is set.
        repeatToggle.addSelectionListener(new RunnableActionListener(this, () -> {
            if (repeatToggle.getSelection()) {
                onceToggle.setSelection(false);
            }
            refresh();
        }));
        every.addModifyListener(e -> refresh());
        unit.addSelectionListener(new ReloadListener(this));
        for (DateTime time : new DateTime[] { onceDate, onceTime, fromTime, toTime }) {
            time.addSelectionListener(new RefreshLabelListener(this, nextRun));
        }
        // Starts with no task, so every control ends disabled and the label stays empty.
        setTask(null);
    }

    private static GridData span(GridData data, int columns) {
        data.horizontalSpan = columns;
        return data;
    }

    public TaskRecord getTask() {
        return task;
    }

    /** Shows the schedule of the task ({@code null}: none chosen); edits not saved are dropped. */
    public void setTask(TaskRecord task) {
        this.task = task;
        TaskSchedule schedule = task == null ? new TaskSchedule() : task.getSchedule();
        loading = true;
        heading.setText(task == null ? "Choose a task to schedule or run it." : "Schedule of \u201c" + task.getName() + "\u201d");
        onceToggle.setSelection(schedule.once);
        // Without a saved date, the default is the next whole hour: 14:37 gives 15:00.
        LocalDateTime at = schedule.onceAt != null ? schedule.onceAt : LocalDateTime.now().plusHours(1).withMinute(0);
        // SWT DateTime months run from 0 to 11, hence the minus one here and the plus one in read.
        onceDate.setDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
        onceTime.setTime(at.getHour(), at.getMinute(), 0);
        repeatToggle.setSelection(schedule.repeat);
        every.setText(String.valueOf(schedule.every));
        // The ordinal is used as the combo index, so Unit's constants are matched to minutes,
        // hours and days by position.
        unit.select(schedule.unit.ordinal());
        fromTime.setTime(schedule.from.getHour(), schedule.from.getMinute(), 0);
        toTime.setTime(schedule.to.getHour(), schedule.to.getMinute(), 0);
        for (Object item : days.getItems()) {
            ToolItem day = (ToolItem) item;
            day.setSelection(schedule.days.contains(dayOf(day)));
        }
        loading = false;
        // Every child follows whether a task is chosen; refresh then disables the fields of the
        // mode that is not chosen.
        for (Control control : getChildren()) {
            control.setEnabled(task != null);
        }
        refresh();
    }

    /** Whether the schedule shown differs from the task's saved one. */
    public boolean isDirty() {
        // With no task the panel is never dirty; otherwise TaskSchedule.equals decides.
        return task != null && !edited.equals(task.getSchedule());
    }

    /** Saves the schedule shown as the task's. */
    public void save() {
        if (task != null) {
            // A copy, so the task does not hold the object the panel keeps editing. The refresh
            // that follows then finds edited equal to the saved schedule.
            task.setSchedule(edited.copy());
            TaskRepository.getInstance().save(task);
            refresh();
        }
    }

    /** Reads the schedule from the widgets and shows what follows from it. */
    public void refresh() {
        // Skipped while setTask is loading and after disposal, since reading widgets of a disposed
        // panel would fail.
        if (loading || isDisposed()) {
            return;
        }
        edited = read();
        boolean enabled = task != null;
        onceDate.setEnabled(enabled && edited.once);
        onceTime.setEnabled(enabled && edited.once);
        for (Control control : new Control[] { every, unit, fromTime, toTime, days }) {
            control.setEnabled(enabled && edited.repeat);
        }
        every.setEditable(edited.repeat);
        saveButton.setEnabled(isDirty());
        runButton.setEnabled(enabled);
        updateLabel(nextRun);
    }

    /** Shows in the label when the task runs next by the schedule shown, and when it last ran. */
    public void updateLabel(Label label) {
        if (task == null) {
            label.setText("");
            return;
        }
        // The next run is computed from now using the edited schedule; null is shown as "none".
        LocalDateTime next = edited.nextRun(LocalDateTime.now());
        String text = "Next run: " + (next == null ? "none" : next.format(SHOWN));
        if (task.getLastRun() != null) {
            // The last run is an Instant, shown here in the system time zone.
            text += "      Last run: " + LocalDateTime.ofInstant(task.getLastRun(), ZoneId.systemDefault()).format(SHOWN);
        }
        label.setText(text);
        layout(true);
    }

    private TaskSchedule read() {
        TaskSchedule schedule = new TaskSchedule();
        schedule.once = onceToggle.getSelection();
        // With run once off, onceAt keeps the saved value, so the hidden date widgets alone never
        // make the schedule dirty.
        schedule.onceAt = !schedule.once ? task == null ? null : task.getSchedule().onceAt
                : LocalDateTime.of(LocalDate.of(onceDate.getYear(), onceDate.getMonth() + 1, onceDate.getDay()),
                        LocalTime.of(onceTime.getHours(), onceTime.getMinutes()));
        // Run once takes precedence: when both boxes are ticked, the schedule does not repeat.
        schedule.repeat = repeatToggle.getSelection() && !schedule.once;
        try {
            schedule.every = Integer.parseInt(every.getText().trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "" or "5x", is read as 0.
            schedule.every = 0;
        }
        // With no unit chosen the index is -1, which is raised to 0, the first unit.
        schedule.unit = TaskSchedule.Unit.values()[Math.max(0, unit.getSelectionIndex())];
        schedule.from = LocalTime.of(fromTime.getHours(), fromTime.getMinutes());
        schedule.to = LocalTime.of(toTime.getHours(), toTime.getMinutes());
        for (Object item : days.getItems()) {
            ToolItem day = (ToolItem) item;
            if (day.getSelection()) {
                schedule.days.add(dayOf(day));
            }
        }
        return schedule;
    }

    private static DayOfWeek dayOf(ToolItem item) {
        // Each weekday item carries its day number as a string under "PatternKey". DayOfWeek.of
        // takes 1 for Monday through 7 for Sunday and throws for any other number.
        return DayOfWeek.of(Integer.parseInt((String) item.getData("PatternKey")));
    }
}
