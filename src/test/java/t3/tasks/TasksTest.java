package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.ui.TaskKind;
import app.task.ui.TasksTab;
import app.utils.tree.view.StateBundle;
import t3.tasks.TaskSchedule.Unit;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

class TasksTest {

    @TempDir
    Path dir;

    @Test
    void savedTaskComesBackAfterRestart() {
        Path file = dir.resolve("tasks.json");
        TaskRecord task = new TaskRecord("Nightly import");
        task.setType(TaskKind.SQL_IMPORT);
        task.setState(new StateBundle(Map.of("wasMinimized", true)));
        task.getSchedule().repeat = true;
        task.getSchedule().unit = Unit.DAYS;
        task.getSchedule().from = LocalTime.of(2, 30);
        task.getSchedule().days.add(DayOfWeek.FRIDAY);
        task.setLastRun(Instant.parse("2026-03-01T10:15:30Z"));
        // A second repository on the same file below stands for a restart; nothing is shared in
        // memory.
        new TaskRepository(() -> file).save(task);

        TaskRepository restarted = new TaskRepository(() -> file);
        TaskRecord back = restarted.find(task.getId(), null);
        assertEquals("Nightly import", back.getName());
        assertEquals(TaskKind.SQL_IMPORT, back.getType());
        assertInstanceOf(StateBundle.class, back.getState());
        assertEquals(true, back.getState().get("wasMinimized"));
        // The schedule is compared with equals, so every field set above must survive the round
        // trip.
        assertEquals(task.getSchedule(), back.getSchedule());
        assertEquals(task.getLastRun(), back.getLastRun());
        assertEquals(back.getId(), restarted.find(null, "Nightly import").getId());

        restarted.delete(task.getId());
        assertTrue(new TaskRepository(() -> file).getAll().isEmpty());
    }

    @Test
    void savedTasksThatCannotBeReadAreKeptWhenAnotherTaskIsSaved() throws Exception {
        Path file = dir.resolve("tasks.json");
        // The unknown type makes the stored task unreadable.
        String saved = "{\"tasks\": [{\"name\": \"Old\", \"id\": \"" + java.util.UUID.randomUUID() + "\", \"type\": \"NO_SUCH_KIND\"}]}";
        java.nio.file.Files.writeString(file, saved);
        new TaskRepository(() -> file).save(new TaskRecord("New"));
        // The unreadable file is kept byte for byte beside the tasks file, and the new file holds
        // only the new task.
        assertEquals(saved, java.nio.file.Files.readString(dir.resolve("tasks.json.unreadable")));
        assertEquals("New", new TaskRepository(() -> file).getAll().get(0).getName());
    }

    @Test
    void nextRunOfEachMode() {
        LocalDateTime now = LocalDateTime.of(2026, 3, 4, 10, 7); // a Wednesday
        TaskSchedule schedule = new TaskSchedule();
        // A new schedule is neither once nor repeating, so it never runs.
        assertNull(schedule.nextRun(now), "not scheduled");

        schedule.once = true;
        schedule.onceAt = now.plusHours(3);
        assertEquals(now.plusHours(3), schedule.nextRun(now));
        assertNull(schedule.nextRun(now.plusDays(1)), "once, already past");

        schedule.once = false;
        schedule.repeat = true;
        schedule.unit = Unit.MINUTES;
        schedule.every = 15;
        // Runs fall on quarter-hour marks: 10:07 gives 10:15, not 10:22.
        assertEquals(LocalDateTime.of(2026, 3, 4, 10, 15), schedule.nextRun(now));

        schedule.unit = Unit.HOURS;
        schedule.every = 2;
        schedule.from = LocalTime.of(9, 0);
        schedule.to = LocalTime.of(17, 0);
        // Every two hours from 9:00 gives 9, 11, 13, 15, 17, so 10:07 gives 11:00. At exactly
        // 17:00 the next run is the following morning, so the next run is strictly after now.
        assertEquals(LocalDateTime.of(2026, 3, 4, 11, 0), schedule.nextRun(now));
        assertEquals(LocalDateTime.of(2026, 3, 5, 9, 0), schedule.nextRun(now.withHour(17)), "after the last time of the day");

        schedule.unit = Unit.DAYS;
        schedule.every = 1;
        schedule.from = LocalTime.of(6, 30);
        // 6:30 has already passed at 10:07, so the daily run is the next day, Thursday.
        assertEquals(LocalDateTime.of(2026, 3, 5, 6, 30), schedule.nextRun(now), "daily");

        schedule.days.add(DayOfWeek.MONDAY);
        schedule.days.add(DayOfWeek.FRIDAY);
        // Only Monday and Friday are allowed, so Thursday is skipped and Friday 6:30 is next.
        assertEquals(LocalDateTime.of(2026, 3, 6, 6, 30), schedule.nextRun(now), "on the chosen weekdays");
        schedule.unit = Unit.HOURS;
        // Wednesday is not a chosen day, so the first hourly run is the from time on Friday.
        assertEquals(LocalDateTime.of(2026, 3, 6, 6, 30), schedule.nextRun(now), "hourly on the chosen weekdays");
    }

    @Test
    void schedulerRunsADueTaskOncePerTime() {
        TaskRepository repository = new TaskRepository(() -> dir.resolve("tasks.json"));
        TaskRecord task = new TaskRecord("Every minute");
        task.getSchedule().repeat = true;
        task.getSchedule().unit = Unit.MINUTES;
        repository.save(task);
        // A task without a schedule must never run.
        repository.save(new TaskRecord("By hand only"));
        List<String> ran = new ArrayList<>();
        TaskScheduler scheduler = new TaskScheduler(repository, t -> ran.add(t.getName()));

        // Three minutes ahead, so the minute task is due. The same time twice must run it only
        // once.
        LocalDateTime later = LocalDateTime.now().plusMinutes(3);
        scheduler.runDue(later);
        scheduler.runDue(later);
        assertEquals(List.of("Every minute"), ran);
        assertTrue(repository.find(task.getId(), null).getLastRun() != null);

        // A later time makes it due again.
        scheduler.runDue(later.plusMinutes(1));
        assertEquals(2, ran.size());
    }

    @Test
    void aSavedTasksTabIsNotOpenedAgainWithoutALicence() {
        SettingsMap saved = SettingsMap.asSettings(new TasksTab().toSaved());
        assertEquals("TasksTab", saved.getType());
        Shell shell = new Shell(Display.getDefault());
        assertThrows(IllegalStateException.class, () -> saved.create(new ParamBundle("parent", shell)),
                "without a licence for tasks a saved Tasks tab is not opened");
        shell.dispose();
    }
}
