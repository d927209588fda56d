package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * The masking editor's first tool: add maskings for the fields selected in the field tree.
 */
public enum PrimaryAction {
    ACTION
}
