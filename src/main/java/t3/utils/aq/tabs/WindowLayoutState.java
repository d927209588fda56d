package t3.utils.aq.tabs;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.SettingsBag;
import t3.utils.state.SettingsMap;
import t3.utils.state.StatefulSettings;

/**
 * The saved tabs of one window: its sashes and folders with their tabs (under "form") and the
 * window's bounds (under "window").
 */
@SuppressWarnings("serial")
public class WindowLayoutState extends SettingsMap implements StatefulSettings {

    /** Type of the main window's tabs. */
    public static final String PRIMARY = "PrimaryDTabFolderComposite";
    /** Type of the tabs of a window of detached tabs. */
    public static final String UNDOCKED = "UndockedDTabFolderComposite";

    public WindowLayoutState(String type) {
        // The type decides which kind of window the saved state rebuilds; it must equal PRIMARY or
        // UNDOCKED to match.
        put("type", type);
    }

    public WindowLayoutState(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        return (String) get("type");
    }

    /** The bag of window values, made on first use. */
    @Override
    public SettingsBag getState() {
        Object window = get("window");
        // A missing or non-map "window" value is replaced by an empty map stored in this state.
        if (!(window instanceof Map)) {
            window = new LinkedHashMap<String, Object>();
            put("window", window);
        }
        // Each call makes a new bag over the same stored map.
        return new SettingsBag(window);
    }
}
