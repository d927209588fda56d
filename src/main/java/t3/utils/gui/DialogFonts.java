package t3.utils.gui;

/** The dialog fonts among the {@link FontKey}s, under the names dialogs use. */
public final class DialogFonts {

    /**
     * The same constants as in FontKey, so either name compares equal.
     */
    public static final FontKey DIALOG_TITLE_MAIN_FONT = FontKey.DIALOG_TITLE_MAIN_FONT;
    public static final FontKey DIALOG_TITLE_DESCRIPTION_FONT = FontKey.DIALOG_TITLE_DESCRIPTION_FONT;
    public static final FontKey IN_APP_REGISTRATION_DIALOG_TITLE_FONT = FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT;

    private DialogFonts() {
    }
}
