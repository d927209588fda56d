package t3.utils.tree;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import app.utils.tree.OperationNode;

/**
 * A background operation as the operations tree shows it: its state, status text, progress,
 * status log, the file or folder it wrote (if any) and how to cancel it. Safe to update from any
 * thread; each change is reported to the listener the operations model sets.
 */
public class Operation extends OperationNode {

    /** Where an operation stands; all but {@link #RUNNING} are finished. */
    public enum State {
        RUNNING, FINISHED, FAILED, CANCELLED
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Instant startedAt = Instant.now();
    /**
     * Copy-on-write, so the tree can read the log while worker threads append to it.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * These fields are written by worker threads and read by the UI thread without locking; only
     * the state change goes through the synchronized end().
     */
    private volatile State state = State.RUNNING;
    private volatile String status = "Running";
    private volatile long workDone;
    private volatile long totalWork;
    private volatile Throwable failure;
    private volatile Path location;
    private volatile Runnable cancelHandler;
    private volatile Consumer<Operation> listener;

    public Operation(String name) {
        super(name);
        // The log always starts with a timestamped "Started" line; no listener is set yet, so
        // nothing is reported.
        messages.add(LocalTime.now().format(TIME) + "  Started");
    }

    /** Adds a child operation (one part of this one) and returns it. */
    public Operation addChild(String name) {
        Operation child = new Operation(name);
        // The child reports to the same listener as its parent.
        child.listener = listener;
        addChild(child);
        changed();
        return child;
    }

    /** Who hears of this operation's changes (and of its children's). */
    public void setListener(Consumer<Operation> listener) {
        this.listener = listener;
        // Passed down so that changes anywhere in the subtree are reported; every child must be an
        // Operation.
        for (OperationNode child : getChildren()) {
            ((Operation) child).setListener(listener);
        }
    }

    public void setStatus(String status) {
        // null becomes an empty text, which getLabel leaves out of the label.
        this.status = status == null ? "" : status;
        changed();
    }

    /** Work done out of the total; a total of 0 or less means the progress is not known. */
    public void setProgress(long workDone, long totalWork) {
        // Not checked here: workDone may exceed the total, and getProgress caps the result at 100.
        this.workDone = workDone;
        this.totalWork = totalWork;
        changed();
    }

    /** Adds a line, stamped with the time, to the status log. */
    public void addMessage(String message) {
        messages.add(LocalTime.now().format(TIME) + "  " + message);
        changed();
    }

    /** Adds a line of that kind (an error, a warning or a plain line) to the status log. */
    public void addMessage(String message, t3.utils.docsview.MessageType type) {
        addMessage(type.format(message));
    }

    /** What the operation wrote, for "reveal": the same as {@link #setLocation}. */
    public void setResult(Path result) {
        setLocation(result);
    }

    /** The file or folder the operation writes, for "reveal"; {@code null} when there is none. */
    public void setLocation(Path location) {
        this.location = location;
        changed();
    }

    /** What stops the work when the user cancels (an interrupt, closing a process). */
    public void setCancelHandler(Runnable cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    /** Marks the operation as done (unless it has finished already). */
    public void finish() {
        // Only the first of finish, fail or cancel takes effect, and later calls leave state and
        // status alone.
        if (end(State.FINISHED)) {
            status = "Done in " + formatDuration(Duration.between(startedAt, Instant.now()));
            addMessage(status);
        }
    }

    /** Marks the operation as failed with the problem (unless it has finished already). */
    public void fail(String message, Throwable problem) {
        if (end(State.FAILED)) {
            failure = problem;
            // E.g. fail("Export", e) with message "timeout" gives "Export: timeout", fail(null, e)
            // gives "Failed: timeout", and fail("Export", null) gives "Export".
            String reason = problem == null ? "" : problem.getMessage() != null ? problem.getMessage() : problem.toString();
            status = message == null || message.isEmpty() ? "Failed: " + reason : message + (reason.isEmpty() ? "" : ": " + reason);
            addMessage(status);
        }
    }

    /** Stops a running operation and its running children; a finished one stays as it is. */
    public void cancel() {
        if (isFinished()) {
            return;
        }
        // Children are cancelled first, so their handlers run before this one's.
        for (OperationNode child : getChildren()) {
            ((Operation) child).cancel();
        }
        Runnable handler = cancelHandler;
        // The handler runs only for the call that ends the operation, so it never runs twice.
        if (end(State.CANCELLED)) {
            status = "Cancelled";
            addMessage(status);
            if (handler != null) {
                handler.run();
            }
        }
    }

    /**
     * Synchronized so that racing finish, fail and cancel calls have exactly one winner.
     */
    private synchronized boolean end(State newState) {
        if (state != State.RUNNING) {
            return false;
        }
        state = newState;
        return true;
    }

    public State getState() {
        return state;
    }

    public boolean isFinished() {
        return state != State.RUNNING;
    }

    public String getStatus() {
        return status;
    }

    /** Per cent done, -1 when the total is not known. */
    public int getProgress() {
        long total = totalWork;
        // E.g. 250 of 1000 gives 25, and 1200 of 1000 gives 100.
        return total <= 0 ? -1 : (int) Math.min(100, workDone * 100 / total);
    }

    public List<String> getMessages() {
        return messages;
    }

    public Throwable getFailure() {
        return failure;
    }

    public Path getLocation() {
        return location;
    }

    @Override
    public StyledString getLabel() {
        StyledString label = new StyledString(getName());
        int progress = getProgress();
        // The percentage shows only while running and when the total is known.
        if (!isFinished() && progress >= 0) {
            label.append("  " + progress + "%", StyledString.COUNTER_STYLER);
        }
        if (!status.isEmpty()) {
            // Failed operations use the qualifier style, so they stand apart from other statuses.
            label.append("  " + status, state == State.FAILED ? StyledString.QUALIFIER_STYLER : StyledString.DECORATIONS_STYLER);
        }
        return label;
    }

    private void changed() {
        // Read once into a local, so a concurrent setListener cannot change it between the check
        // and the call; the listener runs on the thread making the change.
        Consumer<Operation> l = listener;
        if (l != null) {
            l.accept(this);
        }
    }

    private static String formatDuration(Duration duration) {
        long millis = duration.toMillis();
        // Under a minute, e.g. 12345 ms gives "12.3 s" (decimal sign per default locale);
        // otherwise 125000 ms gives "2 min 5 s".
        return millis < 60_000 ? String.format("%.1f s", millis / 1000.0) : String.format("%d min %d s", millis / 60_000, millis / 1000 % 60);
    }
}
