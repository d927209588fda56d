package t3.utils.actions;

/**
 * Names of the program's commands that can have a keyboard shortcut.
 */
public enum MenuItemIds {
    /** Stops restoring the tabs of the last session (Esc while the restore runs). */
    SESSION_RESTORE_CANCEL
}
