package t3.utils.actions;

/**
 * Names of the program's commands that can have a keyboard shortcut.
 */
public enum MenuItemIds {
    /** Stops restoring the tabs of the last session (Esc while the restore runs). */
    SESSION_RESTORE_CANCEL,
    /** Removes the selected rows of a list (Del). */
    GENERAL_REMOVE_ITEM,
    /** The aggregation editor's commands. */
    AGGREGATION_RUN_PIPELINE,
    AGGREGATION_SHOW_INPUT_TO_STAGE,
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE,
    AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR,
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR,
    AGGREGATION_ADD_NEW_STAGE,
    AGGREGATION_MOVE_STAGE_UP,
    AGGREGATION_MOVE_STAGE_DOWN
}
