package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.ColorCache;

/**
 * Named colours of the program's look. In the default look every caller's own fallback colour is
 * used; in the alternate look ({@link ThemeSettings#isAlternate()}) a name maps to the system
 * palette by its role: borders, text and foregrounds, selections, and backgrounds.
 */
public final class Theme {

    private Theme() {
    }

    public static Color getColor(String name, Color fallback) {
        return ThemeSettings.INSTANCE.isAlternate() ? getColor(name) : fallback;
    }

    public static Color getColor(String name, RGB fallback) {
        return ThemeSettings.INSTANCE.isAlternate() ? getColor(name) : ColorCache.getColor(fallback);
    }

    public static Color getColour(String name, Color fallback) {
        return getColor(name, fallback);
    }

    public static Color b(String name, Color fallback) {
        return getColor(name, fallback);
    }

    /** The colour the system palette gives the name's role. */
    public static Color getColor(String name) {
        return Display.getDefault().getSystemColor(roleOf(name));
    }

    static int roleOf(String name) {
        String n = name.toLowerCase();
        if (n.contains("border")) {
            return SWT.COLOR_WIDGET_NORMAL_SHADOW;
        }
        if (n.contains("selection") || n.contains("highlight")) {
            return n.contains("text") || n.contains("foreground") ? SWT.COLOR_LIST_SELECTION_TEXT
                    : SWT.COLOR_LIST_SELECTION;
        }
        if (n.startsWith("text") || n.contains("foreground")) {
            return SWT.COLOR_WIDGET_FOREGROUND;
        }
        if (n.contains("alternate") || n.contains("secondary") || n.contains("tertiary") || n.contains("header")) {
            return SWT.COLOR_WIDGET_BACKGROUND;
        }
        return SWT.COLOR_LIST_BACKGROUND;
    }

    static String toCss(Color color) {
        RGB rgb = color.getRGB();
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }
}
