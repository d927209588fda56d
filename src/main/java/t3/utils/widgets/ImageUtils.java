package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

/** Image helpers. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** A greyed copy of the image, disposed with the display. */
    public static Image toDisabled(Image image) {
        // Only a second name for WidgetUtils.disabledImage.
        return WidgetUtils.disabledImage(image);
    }
}
