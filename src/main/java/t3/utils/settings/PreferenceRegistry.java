package t3.utils.settings;

/** Finds the program's preference nodes by their key. */
public final class PreferenceRegistry {

    private static final PreferenceRegistry INSTANCE = new PreferenceRegistry();

    private PreferenceRegistry() {
    }

    public static PreferenceRegistry getInstance() {
        return INSTANCE;
    }

    /** The node of the key, kept in the {@link AppSettings} file; a change is saved at once. */
    public Preference forKey(String key) {
        AppSettings settings = AppSettings.getInstance();
        // Each call gives a new node over the one shared store. Saving writes the whole settings
        // file.
        return new Preference(settings.getStore(), key, settings::save);
    }
}
