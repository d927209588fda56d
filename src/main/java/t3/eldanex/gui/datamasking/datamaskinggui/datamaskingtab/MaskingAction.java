package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Set of supported masking editor actions.
 */
public enum MaskingAction
{
    /**
     * Each constant is checked against the permission context to enable the matching editor
     * control.
     */
    EDIT_MASKING,
    ADD_CHILD,
    ADD_SIBLING,
    REMOVE_MASKING,
    MOVE_UP,
    MOVE_DOWN,
}
