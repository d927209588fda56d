package t3.utils.settings;

/** A named node of the program's preferences, kept in the settings file (see {@link PreferenceRegistry}). */
public class Preference extends SettingsNode {

    public Preference(PropertyStore store, String path, Runnable saveAction) {
        super(store, path, saveAction);
    }
}
