package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.IconLoader;

/**
 * Images drawn by the program, made once per look and size and kept while it runs.
 */
public final class ImageFactory {

    /**
     * Keyed by kind, colour and size. Entries stay for as long as the program runs.
     */
    private static final Map<String, Image> IMAGES = new HashMap<>();

    private ImageFactory() {
    }

    /** A filled rectangle of the color, e.g. the colored stripe on top of a tab. */
    public static Image createStripeImage(Color color, int width, int height) {
        RGB rgb = color.getRGB();
        // The key uses RGB values, so two Color objects of the same colour share one image, e.g.
        // "stripe:RGB {255, 0, 0}:40x4".
        String key = "stripe:" + rgb + ":" + width + "x" + height;
        return IMAGES.computeIfAbsent(key, k -> {
            // An SWT image needs at least one pixel each way, so a zero width gives a 1-pixel
            // image.
            Image image = new Image(Display.getDefault(), Math.max(1, width), Math.max(1, height));
            GC gc = new GC(image);
            try {
                gc.setBackground(color);
                gc.fillRectangle(0, 0, width, height);
            } finally {
                gc.dispose();
            }
            return image;
        });
    }

    /**
     * The image of the program's resources at the path. This build ships no images but the one
     * placeholder (see {@link IconLoader}), which stands for each of them.
     */
    public static Image fromPath(String path) {
        return IconLoader.load(null);
    }
}
