package app.utils;

/** Content with changes that can be unsaved. */
public interface Editable {

    /**
     * Whether there are changes that save has not yet written.
     */
    boolean isDirty();

    void save();
}
