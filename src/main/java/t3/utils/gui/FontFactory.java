package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Makes the fonts that {@link FontKey} names from the display's system font, once per key, and
 * disposes them with the display. {@link Fonts} and {@link FontManager} are other names for it.
 */
public class FontFactory {

    /**
     * One font per key, shared by all callers.
     */
    private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

    protected FontFactory() {
    }

    /**
     * Synchronized so that two threads never both create a font for the same key. A font is made
     * again if the cached one was disposed.
     */
    public static synchronized Font getFont(FontKey key, Display display) {
        Font font = FONTS.get(key);
        if (font == null || font.isDisposed()) {
            // getFontData hands out copies, so changing them leaves the system font as it was.
            FontData[] data = display.getSystemFont().getFontData();
            for (FontData d : data) {
                // For example, a 9-point system font with an extra height of 4 gives 13 points.
                d.setHeight(d.getHeight() + key.getExtraHeight());
                d.setStyle(key.getStyle());
            }
            Font created = new Font(display, data);
            // The font is disposed along with the display, so callers must not dispose the shared
            // font.
            display.disposeExec(created::dispose);
            FONTS.put(key, created);
            font = created;
        }
        return font;
    }

    public static Font create(FontKey key, Display display) {
        return getFont(key, display);
    }

    public static Font get(FontKey key, Display display) {
        return getFont(key, display);
    }
}
