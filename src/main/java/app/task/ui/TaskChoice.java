package app.task.ui;

/**
 * What the user chose in the {@link UnsavedChangesDialog}.
 */
public enum TaskChoice {
    /**
     * SAVE and CANCEL are set by the dialog's button listeners.
     */
    SAVE, DISCARD, CANCEL
}
