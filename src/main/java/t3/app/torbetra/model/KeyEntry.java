package t3.app.torbetra.model;

import org.bson.Document;

import app.torbetra.DiffState;

/**
 * One document a synchronization changes in the target: its key, and whether it is inserted (a
 * source document the target lacks), updated (a differing document) or deleted (a target document
 * the source lacks).
 */
public class KeyEntry {
    private final String key;
    private final DiffState state;
    /**
     * The constructor checks neither id, nor the update, against the state; which of them are set
     * depends only on what the caller passes.
     */
    private final Object sourceId;
    private final Object targetId;
    private final Document update;

    /**
     * @param sourceId the source document's _id, for an insert
     * @param targetId the target document's _id, for an update or delete
     * @param update   the update that makes the target document equal the source one
     */
    public KeyEntry(String key, DiffState state, Object sourceId, Object targetId, Document update) {
        this.key = key;
        this.state = state;
        this.sourceId = sourceId;
        this.targetId = targetId;
        // The Document is held as passed in, so later changes the caller makes to it show here
        // too.
        this.update = update;
    }

    /** The match key of the document, as JSON. */
    public String getKey() {
        return key;
    }

    /** INSERTED, CHANGED or DELETED. */
    public DiffState getState() {
        return state;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public Object getTargetId() {
        return targetId;
    }

    public Document getUpdate() {
        return update;
    }
}
