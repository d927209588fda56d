/*
 * Declares only constants; IconLoader returns the same image whatever constant it is given, so the
 * names matter only to the code that chooses them.
 */
package t3.utils.gui.icons;

/**
 * The program's icons by name. Every icon is drawn from the one placeholder image that
 * {@link IconLoader} ships.
 */
public enum IconName {
    /**
     * IconType maps its four message kinds to Info, Warning, Error and Success, so renaming or
     * removing any of those breaks that enum as well.
     */
    Add, AiHelper, AiHelperChangePromptData, AiHelperChat, AiHelperDisabled, AiHelperInsertCodeIcon,
    AiHelperUpsell, Broom, BroomMultiple, Cancel, ClosePanel, CogWheel, CollapseUp, CollectionAdd,
    CollectionRemove, ColorBlue, ColorBrown, ColorDisabled, ColorGreen, ColorGrey, ColorNone,
    ColorPicker, ColorPink, ColorPurple, ColorRed, ColorResetToDefault, ColorSameColorsAs,
    ColorSetToNone, ColorTurquoise, ColorViolet, Copy, DataMasking, Database, DatabaseAdd,
    /**
     * Constants are used exactly as written, including the underscore in Download_BW and the
     * Colour spelling next to the Color names.
     */
    DatabaseExportUpsell, DatabaseRemove, DeclineColour, Delete, DeselectAll, Download_BW, Duplicate,
    Error, Exclamation, ExpandDown, FilePicker, GenerateDocumentation, Help, IncludeMapping,
    IncludeMappingToggled, Info, LargeAggregateBookmark, Link, LinkBreak, LogOut, MainDataSet,
    MoveDown, MoveUp, NextPage, Paste, PlaceholderAdd, PostInstallBullet, PostInstallBulletSelected,
    PrevPage, ProfileBig, Purchase, QueryProfilerUpsell, Refresh, RegistrationGetStartedFireworks,
    RegistrationGetStartedLicense, RegistrationGetStartedMan, RegistrationSuccess,
    RegistrationSuccessWithWarning, RegistrationWarning, RegistrationWarningWithOk, Remove,
    RetainTabs, RetainTabsToggled, Run, SelectAll, Server, ServerSql, ShowStatusLog,
    SplitHorizontally, SplitVertically, Success, TickGreen, User, Warning, WarningBig
}
