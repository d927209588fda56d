package t3.utils.gui;

import org.eclipse.swt.SWT;

/** The program's own fonts: the system font, enlarged by some points and styled. */
public enum FontKey {
    /**
     * Each entry gives the points added to the system font's height, then the SWT style that
     * replaces the font's own style.
     */
    DIALOG_TITLE_MAIN_FONT(4, SWT.BOLD),
    DIALOG_TITLE_DESCRIPTION_FONT(0, SWT.NORMAL),
    IN_APP_REGISTRATION_DIALOG_TITLE_FONT(6, SWT.BOLD),
    DIALOG_ERROR_MESSAGE_FONT(0, SWT.BOLD),
    ELDEREX_EMAIL_FONT(0, SWT.ITALIC);

    private final int extraHeight;
    private final int style;

    FontKey(int extraHeight, int style) {
        this.extraHeight = extraHeight;
        this.style = style;
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    public int getStyle() {
        return style;
    }
}
