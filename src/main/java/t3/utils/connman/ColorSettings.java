package t3.utils.connman;

import java.util.Map;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of a connection and of its tree nodes, kept in the connection's saved settings.
 * A colour is addressed by a path (database, folder, collection, index); the empty path is the
 * connection's own colour.
 */
public class ColorSettings {

    private final Map<String, String> colors;
    private final Runnable onChange;

    ColorSettings(Map<String, String> colors, Runnable onChange) {
        this.colors = colors;
        this.onChange = onChange;
    }

    /** Sets or, with a null colour, removes the colour at the path and saves the settings. */
    public void setColor(Color color, String... path) {
        String key = String.join("/", path);
        if (color == null) {
            colors.remove(key);
        } else {
            colors.put(key, String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
        }
        onChange.run();
    }

    /** The colour at the path, or null when none is set there. */
    public Color getColor(String... path) {
        String hex = colors.get(String.join("/", path));
        if (hex == null) {
            return null;
        }
        int rgb = Integer.parseInt(hex.substring(1), 16);
        return new Color(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
    }

    /**
     * The colour that applies at the path: its own, else the nearest one set above it, else the
     * connection's (null when none is set).
     */
    public Color colorFor(String... path) {
        for (int length = path.length; length >= 0; length--) {
            Color color = getColor(java.util.Arrays.copyOf(path, length));
            if (color != null) {
                return color;
            }
        }
        return null;
    }
}
