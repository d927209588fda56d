package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors by RGB value, made once on the UI display and kept while it runs.
 */
public final class ColorCache {

    /**
     * Colors are never disposed or removed: each distinct RGB stays allocated while the display
     * runs. The map is not synchronized.
     */
    private static final Map<RGB, Color> COLORS = new HashMap<>();

    private ColorCache() {
    }

    public static Color getColor(RGB rgb) {
        // The caller's RGB object becomes the key, so it must not be changed afterwards.
        return COLORS.computeIfAbsent(rgb, value -> new Color(Display.getDefault(), value));
    }

    public static Color getColor(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    public static Color get(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    public static Color create(int red, int green, int blue) {
        return getColor(red, green, blue);
    }

    /**
     * The color drawn with the given opacity (0-255) over the list background, e.g. for dimmed
     * text.
     */
    public static Color dim(Color color, int alpha) {
        RGB back = Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_BACKGROUND).getRGB();
        // Each distinct color and alpha adds an entry. Black at alpha 128 over white gives
        // 127,127,127.
        return getColor(blend(color.getRGB(), back, alpha / 255f));
    }

    public static Color fade(Color color, int alpha) {
        return dim(color, alpha);
    }

    /** The color moved toward white by the factor (0 keeps it, 1 gives white). */
    public static Color adjust(Color color, float factor) {
        // The factor is white's opacity: 0.5 on 0,0,200 gives 128,128,228.
        return getColor(blend(new RGB(255, 255, 255), color.getRGB(), factor));
    }

    /** Background of fields that hold an invalid value. */
    public static Color getErrorBackground() {
        return getColor(255, 220, 220);
    }

    /** Colors of a control while something is dragged over it. */
    public static Color getDropHighlightBackground() {
        // System colors belong to the display and are not cached here.
        return Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_SELECTION);
    }

    public static Color getDropHighlightForeground() {
        return Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_SELECTION_TEXT);
    }

    /** {@code top} over {@code bottom} with the given opacity. */
    static RGB blend(RGB top, RGB bottom, float opacity) {
        // Clamped, so opacities outside 0 to 1 give exactly top or bottom.
        float a = Math.max(0f, Math.min(1f, opacity));
        return new RGB(Math.round(top.red * a + bottom.red * (1 - a)),
                Math.round(top.green * a + bottom.green * (1 - a)),
                Math.round(top.blue * a + bottom.blue * (1 - a)));
    }
}
