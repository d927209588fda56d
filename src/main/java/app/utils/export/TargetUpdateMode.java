package app.utils.export;

/** Whether an export unit's target path follows a change of its source. */
public enum TargetUpdateMode {
    /**
     * ExportSettings.load uses ASK_NEXT_TIME when no mode is stored.
     */
    ASK_NEXT_TIME, ALWAYS_UPDATE, NEVER_UPDATE
}
