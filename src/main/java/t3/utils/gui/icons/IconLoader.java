/*
 * Each of the four lookup methods ignores its argument and delegates to placeholder(), which keeps
 * one shared Image in a static field under the class lock. The image is built again whenever the
 * field is null or the image has been disposed.
 */
package t3.utils.gui.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out icon images. This build ships a single blank placeholder image, so every icon name
 * yields the same image, loaded once and disposed with the display.
 */
public final class IconLoader {

    static final String PLACEHOLDER = "placeholder.png";

    private static Image image;

    private IconLoader() {
    }

    public static Image load(IconName name) {
        return placeholder();
    }

    public static Image get(IconName name) {
        return placeholder();
    }

    public static Image getImage(IconName name) {
        return placeholder();
    }

    public static Image getImage(IconType type) {
        return placeholder();
    }

    /**
     * A missing resource throws IllegalStateException and a read failure throws
     * UncheckedIOException; in both cases the field keeps its previous value.
     */
    private static synchronized Image placeholder() {
        if (image == null || image.isDisposed()) {
            Display display = Display.getDefault();
            try (InputStream in = IconLoader.class.getResourceAsStream(PLACEHOLDER)) {
                if (in == null) {
                    throw new IllegalStateException("icon resource missing: " + PLACEHOLDER);
                }
                image = new Image(display, new ImageData(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Image created = image;
            // Registered on each rebuild, so every image made here is disposed along with the
            // display.
            display.disposeExec(created::dispose);
        }
        return image;
    }
}
