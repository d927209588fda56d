package app.utils.export;

import java.nio.file.Path;

import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;

/**
 * The general export settings: where new export units write and under which file name (its
 * placeholders filled when the export runs), the character that replaces those the system reserves
 * in names, the cursor timeout and which panels the units show. Kept in the settings section
 * "ExportTab" ({@code ExportSettingsDialog}'s "Set as default").
 */
public class ExportSettings {

    public static final String SECTION = "ExportTab";

    private final String defaultPath;
    private final String defaultFilePlaceholder;
    public final String invalidCharReplacement;
    public final boolean disableCursorTimeout;
    public final boolean showIncrementalExecution;
    public final TargetUpdateMode targetUpdateMode;
    public final boolean showDataMaskingIntegration;

    public ExportSettings(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout, String defaultFilePlaceholder,
            boolean showIncrementalExecution, TargetUpdateMode targetUpdateMode, boolean showDataMaskingIntegration) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.showIncrementalExecution = showIncrementalExecution;
        this.targetUpdateMode = targetUpdateMode;
        this.showDataMaskingIntegration = showDataMaskingIntegration;
    }

    /** The settings as last set as default, else the defaults (the home folder, the source's name). */
    public static ExportSettings load() {
        SettingsNode node = Settings.instance().getSection(SECTION);
        String path = node.getString("defaultPath");
        String replacement = node.getString("invalidCharReplacement");
        String mode = node.getString("targetUpdateMode");
        // Missing keys fall back to the home folder, "_", the cursor timeout disabled, no file
        // name placeholder, both panels hidden and ASK_NEXT_TIME. A stored mode that names no
        // constant makes valueOf throw. The incremental flag is stored as
        // showIncrementalExecutionOptions.
        return new ExportSettings(path == null ? System.getProperty("user.home") : path, replacement == null ? "_" : replacement,
                node.getBoolean("disableCursorTimeout", true), node.getString("defaultFilePlaceholder"),
                node.getBoolean("showIncrementalExecutionOptions", false),
                mode == null ? TargetUpdateMode.ASK_NEXT_TIME : TargetUpdateMode.valueOf(mode),
                node.getBoolean("showDataMaskingIntegration", false));
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }

    /** The file a new unit writes for a source: the default name (or the source's name) in the default folder. */
    public Path newTargetPath(String sourceName, String extension) {
        // A null or empty placeholder uses the source name as is. Otherwise each occurrence of the
        // export source key is replaced by it, and other placeholders stay.
        String name = defaultFilePlaceholder == null || defaultFilePlaceholder.isEmpty() ? sourceName
                : defaultFilePlaceholder.replace(t3.utils.transfer.PlaceholderKey.EXPORT_SOURCE.getKey(), sourceName);
        // Only the file name is cleaned; the folder and the extension, added afterwards, are kept
        // as given.
        return Path.of(defaultPath, app.utils.FileNameValidator.replaceInvalidChars(name, invalidCharReplacement) + extension);
    }
}
