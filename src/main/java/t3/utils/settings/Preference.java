package t3.utils.settings;

/** A named node of the program's preferences, kept in the settings file (see {@link PreferenceRegistry}). */
public class Preference extends SettingsNode {

    private final PropertyStore store;
    private final String path;
    private final Runnable saveAction;

    public Preference(PropertyStore store, String path, Runnable saveAction) {
        // The constructor arguments are kept here as well, because child needs all three.
        super(store, path, saveAction);
        this.store = store;
        this.path = path;
        this.saveAction = saveAction;
    }

    /** The node of that name below this one, kept in the same file. */
    public Preference child(String name) {
        // Names are joined with ".", so "ui" then "grid" gives "ui.grid". The child shares the
        // store and the save action.
        return new Preference(store, path + "." + name, saveAction);
    }

    /** Writes the settings file. */
    public void save() {
        // Writes every setting in the file, not just this node.
        saveAction.run();
    }
}
