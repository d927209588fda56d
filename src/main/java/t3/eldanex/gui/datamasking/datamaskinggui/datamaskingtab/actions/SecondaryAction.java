package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * The masking editor's second tool: preview the masked sample documents.
 */
public enum SecondaryAction {
    ACTION
}
