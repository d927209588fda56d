package t3.tasks;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskKind;
import app.utils.export.ImportJob;
import t3.utils.state.SettingsMap;

/**
 * A saved task: a job (an import and the like) kept under a name, to be run again by hand or on
 * its schedule. The job is kept as the saved state of the tab that set it up, which rebuilds the
 * tab to run it.
 */
public class TaskRecord {

    private UUID id;
    private UUID parentId;
    private String name;
    private TaskKind type;
    private SettingsMap state;
    /**
     * Starts as a schedule that never runs by itself. toSaved calls it without a null check.
     */
    private TaskSchedule schedule = new TaskSchedule();
    private Instant lastRun;
    /**
     * Not part of toSaved, so a task read back from the file has none.
     */
    private transient ImportJob importJob;

    public TaskRecord(String name) {
        // Each new record gets a fresh random id. fromSaved replaces it with the saved one.
        this.id = UUID.randomUUID();
        this.name = name;
    }

    /** A task of the job as an import tab sets it up now. */
    public TaskRecord(String name, ImportJob importJob) {
        this(name);
        this.importJob = importJob;
    }

    /** The job the task was made of by its tab, {@code null} for a task read from the tasks file. */
    public ImportJob getImportJob() {
        return importJob;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** The task this one was saved from ("save as" of a saved task), {@code null} when none. */
    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The kind of job. */
    public TaskKind getType() {
        return type;
    }

    public void setType(TaskKind type) {
        this.type = type;
    }

    /** The saved state of the tab that runs the job, {@code null} when none was kept. */
    public SettingsMap getState() {
        return state;
    }

    public void setState(SettingsMap state) {
        this.state = state;
    }

    public TaskSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(TaskSchedule schedule) {
        this.schedule = schedule;
    }

    /** When the task last started, {@code null} when it never did. */
    public Instant getLastRun() {
        return lastRun;
    }

    public void setLastRun(Instant lastRun) {
        this.lastRun = lastRun;
    }

    /** The task as plain values, for the tasks file. */
    public Map<String, Object> toSaved() {
        // Keeps key order, so the file lists fields in this order.
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("id", id.toString());
        // Null values stay as explicit entries, so every key appears in the file.
        saved.put("parentId", parentId == null ? null : parentId.toString());
        saved.put("name", name);
        saved.put("type", type == null ? null : type.name());
        saved.put("state", state == null ? null : state.toSaved());
        saved.put("schedule", schedule.toSaved());
        saved.put("lastRun", lastRun == null ? null : lastRun.toString());
        return saved;
    }

    public static TaskRecord fromSaved(Map<?, ?> saved) {
        // Throws when id is missing or malformed, when type names no TaskKind, or when a value has
        // the wrong type.
        TaskRecord task = new TaskRecord((String) saved.get("name"));
        task.id = UUID.fromString((String) saved.get("id"));
        task.parentId = saved.get("parentId") == null ? null : UUID.fromString((String) saved.get("parentId"));
        task.type = saved.get("type") == null ? null : TaskKind.valueOf((String) saved.get("type"));
        // The raw saved value is passed on, null when state was absent.
        task.state = SettingsMap.asSettings(saved.get("state"));
        // A missing schedule gives the default, which never runs by itself.
        task.schedule = TaskSchedule.fromSaved((Map<?, ?>) saved.get("schedule"));
        // lastRun is an ISO-8601 instant, as Instant.toString writes it.
        task.lastRun = saved.get("lastRun") == null ? null : Instant.parse((String) saved.get("lastRun"));
        return task;
    }
}
