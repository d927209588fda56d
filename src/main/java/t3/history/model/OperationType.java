package t3.history.model;

/** The edits whose documents the collection history keeps, as they were before the edit. */
public enum OperationType {
    /** Documents changed in place; the history keeps them before and after the change. */
    Update,
    /** Documents deleted; the history keeps them as they were. */
    Delete
}
