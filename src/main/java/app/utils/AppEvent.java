package app.utils;

import java.util.UUID;

/** Something that happened in the program that open tabs may care about: a saved task was removed. */
public class AppEvent {

    /**
     * The event carries only the id; listeners look up anything else themselves.
     */
    private final UUID taskId;

    public AppEvent(UUID taskId) {
        this.taskId = taskId;
    }

    /** The id of the saved task that was removed. */
    public UUID getTaskId() {
        return taskId;
    }
}
