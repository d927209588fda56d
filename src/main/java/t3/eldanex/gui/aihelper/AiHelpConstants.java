package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/** Shared values of the AI helper's dialogs. */
public final class AiHelpConstants {

    /** The background of text that is shown but cannot be changed. */
    public static final Color READ_ONLY_BACKGROUND = Theme.getColor("read-only-background", new RGB(246, 246, 246));

    /**
     * No instances; the class holds only shared values.
     */
    private AiHelpConstants() {
    }
}
