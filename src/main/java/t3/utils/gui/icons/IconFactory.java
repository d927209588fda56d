package t3.utils.gui.icons;

import org.eclipse.swt.graphics.Image;

/** Instance access to the icons, for callers that hold a factory. */
public class IconFactory {

    /**
     * Every name gives the same shared image.
     */
    public Image getImage(IconName name) {
        return IconLoader.getImage(name);
    }
}
