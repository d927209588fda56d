package t3.eldanex.gui.schemamapping;

/** Takes the index chosen in a combo for a value. */
interface ValueSetter {
    /**
     * index is a position in the combo's items; JoinColumnEditing ignores any index outside its
     * choices.
     */
    void setValue(Object value, int index);
}
