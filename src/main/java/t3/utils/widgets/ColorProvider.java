package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/** Something that has a color of its own, e.g. tab content that colors its tab. */
public interface ColorProvider {

    /** The color, {@code null} for none. */
    Color getColor();
}
