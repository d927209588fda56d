package t3.eldanex.gui.fieldtree;

/**
 * Holds a flag that selections set (see {@link FlagSelectionListener}) and the holder clears.
 */
class FlagHolder {
    /** Set once something was selected; cleared by the holder. */
    boolean enabled;
}
