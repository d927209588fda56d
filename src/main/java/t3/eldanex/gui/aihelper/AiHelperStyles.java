package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/** The colours of the AI helper's answer bubbles. */
public final class AiHelperStyles {

    /**
     * The background of a bubble that is not under the mouse.
     */
    public static final Color BUBBLE_BACKGROUND = Theme.getColor("ai-helper-bubble-background", new RGB(238, 243, 250));

    public static final Color BUBBLE_FOREGROUND = Theme.getColor("ai-helper-bubble-foreground", new RGB(30, 30, 30));

    /** The background of the bubble under the mouse. */
    public static final Color BUBBLE_HOVER_BACKGROUND = Theme.getColor("ai-helper-bubble-hover-background", new RGB(222, 232, 246));

    /**
     * No instances; the class holds only the colours.
     */
    private AiHelperStyles() {
    }
}
