package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * What a double click on a masking row asks: edit it.
 */
public enum ViewAction {
    EDIT
}
