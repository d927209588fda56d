package t3.utils.config.general;

import t3.utils.settings.Settings;

/** General limits of the program's editors, kept in the settings (section "Editor"). */
public final class IdConfig {

    private static final IdConfig CURRENT = new IdConfig();

    private IdConfig() {
    }

    public static IdConfig current() {
        return CURRENT;
    }

    /** The longest text a query editor takes, in characters (setting "maxTextLength", 16 MiB by default). */
    public int getMaxLength() {
        return Settings.instance().getSection("Editor").getInt("maxTextLength", 16 * 1024 * 1024);
    }
}
