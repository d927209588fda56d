package t3.utils.gui.colorscheme;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/** A colour a {@link Colorable} can be given: one of the {@link PresetColor}s or a {@link CustomColor}. */
public interface ColorOption {

    RGB getRGB();

    String getDescription();

    Image getIcon();

    boolean isPreset();

    Map toMap();

    /** Reads what {@link #toMap()} wrote: a preset by its constant name, else a custom colour. */
    static ColorOption fromMap(Map map) {
        // Present only for presets. Its value must be a PresetColor constant name, otherwise
        // valueOf throws IllegalArgumentException.
        Object preset = map.get("preset");
        if (preset != null) {
            return PresetColor.valueOf((String) preset);
        }
        return CustomColor.fromMap(map);
    }
}
