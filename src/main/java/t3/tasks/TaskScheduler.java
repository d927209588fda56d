package t3.tasks;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Runs the saved tasks at the times their schedules give, while the program runs. Times missed
 * while it was not running are skipped.
 */
public class TaskScheduler {

    private static final long CHECK_SECONDS = 15;

    private final TaskRepository repository;
    private final Consumer<TaskRecord> runner;
    /**
     * Times at or before this count as already handled.
     */
    private LocalDateTime checkedUpTo = LocalDateTime.now();
    private ScheduledExecutorService timer;

    /** The runner starts a task that is due; it is called on the scheduler's thread. */
    public TaskScheduler(TaskRepository repository, Consumer<TaskRecord> runner) {
        this.repository = repository;
        this.runner = runner;
    }

    /** Starts checking for due tasks, from now on. */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        // Reset on each start, so runs missed while stopped are skipped.
        checkedUpTo = LocalDateTime.now();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Task scheduler");
            // A daemon thread does not keep the program alive.
            thread.setDaemon(true);
            return thread;
        });
        // Fixed delay, so a slow check pushes the next one back instead of overlapping it. An
        // exception that escaped would stop all later checks.
        timer.scheduleWithFixedDelay(() -> {
            try {
                runDue(LocalDateTime.now());
            } catch (RuntimeException e) {
                Logger.error(e, "Scheduled tasks could not be checked");
            }
        }, CHECK_SECONDS, CHECK_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    /**
     * Starts each task due by the given time (once, however many of its times have passed since
     * the last check or its last run) and notes the run.
     */
    synchronized void runDue(LocalDateTime now) {
        for (TaskRecord task : repository.getAll()) {
            LocalDateTime since = checkedUpTo;
            if (task.getLastRun() != null) {
                LocalDateTime lastRun = LocalDateTime.ofInstant(task.getLastRun(), ZoneId.systemDefault());
                // Uses the later of the last check and the last run, so a time already run is not
                // run again.
                since = lastRun.isAfter(since) ? lastRun : since;
            }
            LocalDateTime next = task.getSchedule().nextRun(since);
            if (next != null && !next.isAfter(now)) {
                // lastRun is saved before the runner starts, so a task whose runner fails still
                // counts as run.
                task.setLastRun(now.atZone(ZoneId.systemDefault()).toInstant());
                repository.save(task);
                // Called while holding the scheduler lock, so a long runner delays stop and the
                // next check.
                runner.accept(task);
            }
        }
        checkedUpTo = now;
    }
}
