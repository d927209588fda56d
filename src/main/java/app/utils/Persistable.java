package app.utils;

import t3.eldanex.gui.Saveable;

/**
 * Tab content that File > Save acts on (the import tabs show their target) and that is told when
 * its settings were changed from outside ({@link #onChanged()}). Implementing one of the two save
 * names is enough.
 */
public interface Persistable extends Saveable {

    @Override
    default void save() {
        // save calls onSave, so overriding either one works. If save is overridden, onSave is not
        // called.
        onSave();
    }

    default void onSave() {
    }

    /** The settings were changed: the content marks itself as having unsaved changes. */
    default void onChanged() {
    }
}
