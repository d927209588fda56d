package t3.utils.state;

import app.utils.SettingsBag;

/**
 * Settings that keep a bag of plain values (window bounds and the like) next to their content.
 */
public interface StatefulSettings {

    /** The bag; changes to it are kept in the settings. */
    SettingsBag getState();
}
