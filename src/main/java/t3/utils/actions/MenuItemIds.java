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
    AGGREGATION_MOVE_STAGE_DOWN,
    /** Commands of lists and trees. */
    FIND_REPLACE_OPEN_FIND,
    GENERAL_SELECT_ALL,
    CONNECTION_TREE_REFRESH_ALL,
    /** The export's field list. */
    EXPORT_TICK_FIELDS,
    EXPORT_UNTICK_FIELDS,
    EXPORT_MOVE_UP,
    EXPORT_MOVE_DOWN;

    /** The command's key (with modifiers) for a menu item's accelerator, 0 when it has none. */
    public int getFirstAccelerator() {
        // The value holds the key code and modifier bits together, as Action.convertAccelerator
        // takes it; ContextMenuBuilder.addItem splits the same value to match key events.
        return t3.utils.shortcuts.ShortcutRegistry.INSTANCE.getKey(this);
    }
}
