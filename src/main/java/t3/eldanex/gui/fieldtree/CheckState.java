package t3.eldanex.gui.fieldtree;

/**
 * The check state of a field tree node: checked, unchecked, or checked in part of its subtree.
 */
public enum CheckState {
    CHECKED,
    UNCHECKED,
    PARTIALLY_CHECKED
}
