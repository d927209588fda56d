package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * The masking tab's main tool: write the masked copy to the target collection.
 */
public enum TertiaryAction {
    ACTION
}
