package t3.utils.gui.dialogs.preferences.pages;

/** The pages of the preferences dialog, in the order the dialog lists them. */
public enum PreferencePageId {
    /**
     * Declaration order is the dialog's list order; reordering constants moves the pages.
     */
    PROXY("Network"),
    COLORS("Colours"),
    INTELLISHELL("IntelliShell"),
    AIHELPER("AI Helper"),
    ACCOUNT("Account and licenses");

    private final String title;

    PreferencePageId(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
